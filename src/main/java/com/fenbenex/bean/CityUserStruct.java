package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.UserInfo;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CityUserStruct extends BaseStruct {
	private ArrayList<UserInfo> userlist;

	public ArrayList<UserInfo> getUserlist() {
		return userlist;
	}

	public void setUserlist(ArrayList<UserInfo> userlist) {
		this.userlist = userlist;
	}
}
