/*
 * Message bean with an int r_type, a String r_ver, a Gear2AndroidData payload and an r_id; Jackson
 * skips unknown keys.
 */
package com.fenbenex.bean.gear;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Gear2Android {

	/**
	 * Because this is an int, a non-numeric value in the JSON fails to bind and a missing one
	 * reads 0.
	 */
	private int r_type;

	private String r_ver;

	private Gear2AndroidData r_data;

	private String r_id;

	public int getR_type() {
		return r_type;
	}

	public void setR_type(int r_type) {
		this.r_type = r_type;
	}

	public Gear2AndroidData getR_data() {
		return r_data;
	}

	public void setR_data(Gear2AndroidData r_data) {
		this.r_data = r_data;
	}

	public String getR_ver() {
		return r_ver;
	}

	public void setR_ver(String r_ver) {
		this.r_ver = r_ver;
	}

	public String getR_id() {
		return r_id;
	}

	public void setR_id(String r_id) {
		this.r_id = r_id;
	}

}
