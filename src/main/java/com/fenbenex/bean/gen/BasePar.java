package com.fenbenex.bean.gen;

/**
 * The field every request body carries. Subclasses may keep their own device id and override
 * both accessors.
 */
public class BasePar {
	private String deviceId;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
