package com.fenbenex.bean.myinfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseStruct;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserStruct2 extends BaseStruct {
	private ArrayList<UserInfo> user_list;

	public ArrayList<UserInfo> getUser_list() {
		return user_list;
	}

	public void setUser_list(ArrayList<UserInfo> user_list) {
		this.user_list = user_list;
	}
}
