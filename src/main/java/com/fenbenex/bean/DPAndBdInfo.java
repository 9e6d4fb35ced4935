package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DPAndBdInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private DianPingInfo dianPingInfo;
	private double latitude;
	private double longitude;
	private String name;
	private int type;
	private String city;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public DianPingInfo getDianPingInfo() {
		return dianPingInfo;
	}

	public void setDianPingInfo(DianPingInfo dianPingInfo) {
		this.dianPingInfo = dianPingInfo;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
