package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DianPingInfoStruct {
	private ArrayList<DianPingInfo> businesses;
	private int count;
	private String status;
	private int total_count;

	public ArrayList<DianPingInfo> getBusinesses() {
		return businesses;
	}

	public void setBusinesses(ArrayList<DianPingInfo> businesses) {
		this.businesses = businesses;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}
}
