package com.fenbenex.bean.gen;

public class ContactInfoPar extends BasePar {
	private String mobiles;
	private String token;

	public String getMobiles() {
		return mobiles;
	}

	public void setMobiles(String mobiles) {
		this.mobiles = mobiles;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
