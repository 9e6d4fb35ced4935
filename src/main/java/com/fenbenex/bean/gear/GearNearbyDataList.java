/*
 * Holds a count, d_total, and a list of UserInfo, d_arr; Jackson ignores unknown keys.
 */
package com.fenbenex.bean.gear;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GearNearbyDataList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set separately from d_arr, so it need not equal d_arr.size(); d_arr stays null when absent.
	 */
	private int d_total;

	private ArrayList<UserInfo> d_arr;

	public int getD_total() {
		return d_total;
	}

	public void setD_total(int d_total) {
		this.d_total = d_total;
	}

	public ArrayList<UserInfo> getD_arr() {
		return d_arr;
	}

	public void setD_arr(ArrayList<UserInfo> d_arr) {
		this.d_arr = d_arr;
	}

}
