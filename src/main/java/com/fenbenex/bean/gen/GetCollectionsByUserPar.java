package com.fenbenex.bean.gen;

public class GetCollectionsByUserPar extends BasePar {
	private String user_id;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
