/*
 * Holder for one user_setting_bg string, filled from the JSON key of the same name.
 */
package com.fenbenex.bean;

public class UserBg {
	private String user_setting_bg;
	
	public String getUser_setting_bg() {
		return user_setting_bg;
	}

	public void setUser_setting_bg(String user_setting_bg) {
		this.user_setting_bg = user_setting_bg;
	}
}
