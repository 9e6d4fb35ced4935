package com.fenbenex.bean.myinfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.User;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserStruct extends BaseStruct {
	private ArrayList<User> members;

	public ArrayList<User> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<User> members) {
		this.members = members;
	}
}
