/*
 * Response wrapper with two independent UserInfo slots, info and userinfo, each filled only from
 * its own key; nothing copies one into the other, so readers must check which one is non-null.
 */
package com.fenbenex.bean.myinfo;

import com.fenbenex.bean.BaseStruct;

public class UserInfoStruct extends BaseStruct {
	private UserInfo info;

	private UserInfo userinfo;

	public UserInfo getInfo() {
		return info;
	}

	public void setInfo(UserInfo info) {
		this.info = info;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}
}
