package com.fenbenex.bean.gen;

import java.util.ArrayList;

public class UserActionSettingPar extends BasePar {
	private ArrayList<OnOff> setting_data;
	private String token;

	public ArrayList<OnOff> getSetting_data() {
		return setting_data;
	}

	public void setSetting_data(ArrayList<OnOff> setting_data) {
		this.setting_data = setting_data;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
