package com.fenbenex.bean;

import java.util.ArrayList;

public class WineLabelStruct {
	private int count;
	private ArrayList<WineLabelItem> data;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<WineLabelItem> getData() {
		return data;
	}

	public void setData(ArrayList<WineLabelItem> data) {
		this.data = data;
	}
}
