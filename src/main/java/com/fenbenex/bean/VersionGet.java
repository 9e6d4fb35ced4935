package com.fenbenex.bean;

public class VersionGet {
	private String ac;
	private String appVersion;
	private String deviceLang;
	private String deviceType;

	public String getAc() {
		return ac;
	}

	public void setAc(String ac) {
		this.ac = ac;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDeviceLang() {
		return deviceLang;
	}

	public void setDeviceLang(String deviceLang) {
		this.deviceLang = deviceLang;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
