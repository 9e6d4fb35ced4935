package com.fenbenex.bean.gen;

public class GetBaseInfoPar extends BasePar {
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
