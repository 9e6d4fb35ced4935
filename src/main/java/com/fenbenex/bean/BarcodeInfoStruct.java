package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BarcodeInfoStruct extends BaseStruct {
	private int in_process_nums;
	private int is_open_touser;
	private int open;
	private int pass_nums;
	private int reject_nums;
	private ArrayList<BarcodeInfo> scanBarcodeList;

	public int getIn_process_nums() {
		return in_process_nums;
	}

	public void setIn_process_nums(int in_process_nums) {
		this.in_process_nums = in_process_nums;
	}

	public int getIs_open_touser() {
		return is_open_touser;
	}

	public void setIs_open_touser(int is_open_touser) {
		this.is_open_touser = is_open_touser;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public int getPass_nums() {
		return pass_nums;
	}

	public void setPass_nums(int pass_nums) {
		this.pass_nums = pass_nums;
	}

	public int getReject_nums() {
		return reject_nums;
	}

	public void setReject_nums(int reject_nums) {
		this.reject_nums = reject_nums;
	}

	public ArrayList<BarcodeInfo> getScanBarcodeList() {
		return scanBarcodeList;
	}

	public void setScanBarcodeList(ArrayList<BarcodeInfo> scanBarcodeList) {
		this.scanBarcodeList = scanBarcodeList;
	}
}
