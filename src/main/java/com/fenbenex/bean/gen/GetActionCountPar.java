package com.fenbenex.bean.gen;

public class GetActionCountPar extends BasePar {
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
