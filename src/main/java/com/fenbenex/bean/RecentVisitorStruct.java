package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.UserInfo;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecentVisitorStruct extends BaseStruct {
	private ArrayList<UserInfo> data;

	public ArrayList<UserInfo> getData() {
		return data;
	}

	public void setData(ArrayList<UserInfo> data) {
		this.data = data;
	}
}
