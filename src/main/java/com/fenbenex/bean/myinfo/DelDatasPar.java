package com.fenbenex.bean.myinfo;

public class DelDatasPar {
	private int data_type;
	private int del_type;
	private String device_id;
	private String device_type;
	private String token;

	public int getData_type() {
		return data_type;
	}

	public void setData_type(int data_type) {
		this.data_type = data_type;
	}

	public int getDel_type() {
		return del_type;
	}

	public void setDel_type(int del_type) {
		this.del_type = del_type;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
