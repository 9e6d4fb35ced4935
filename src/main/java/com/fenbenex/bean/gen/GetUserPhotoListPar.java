package com.fenbenex.bean.gen;

public class GetUserPhotoListPar extends BasePar {
	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
