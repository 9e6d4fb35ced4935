/*
 * Message bean holding a String r_type, an Android2GearData payload and a String r_id;
 * Gear2Android instead types r_type as int and adds r_ver.
 */
package com.fenbenex.bean.gear;

public class Android2Gear {
	
	private String r_type;
	
	private Android2GearData r_data;
	
	private String r_id;

	public String getR_type() {
		return r_type;
	}

	public void setR_type(String r_type) {
		this.r_type = r_type;
	}

	public Android2GearData getR_data() {
		return r_data;
	}

	public void setR_data(Android2GearData r_data) {
		this.r_data = r_data;
	}

	public String getR_id() {
		return r_id;
	}

	public void setR_id(String r_id) {
		this.r_id = r_id;
	}

}
