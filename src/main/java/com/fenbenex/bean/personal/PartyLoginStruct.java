package com.fenbenex.bean.personal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.myinfo.UserInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PartyLoginStruct extends BaseStruct {
	private String token;
	private UserInfo user_info;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public UserInfo getUser_info() {
		return user_info;
	}

	public void setUser_info(UserInfo user_info) {
		this.user_info = user_info;
	}
}
