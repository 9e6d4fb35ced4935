package com.fenbenex.bean;

import com.fenbenex.bean.myinfo.UserInfo;

public class SubOrUserItem {
	private SubjectItem subjectItem;
	private String title;
	private int type;
	private UserInfo userInfo;

	public SubjectItem getSubjectItem() {
		return subjectItem;
	}

	public void setSubjectItem(SubjectItem subjectItem) {
		this.subjectItem = subjectItem;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
