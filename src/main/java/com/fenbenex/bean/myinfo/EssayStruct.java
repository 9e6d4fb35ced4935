package com.fenbenex.bean.myinfo;

import com.fenbenex.bean.BaseStruct;

import java.util.ArrayList;

public class EssayStruct extends BaseStruct {
	/**
	 * This Essay is the one in this package, not com.fenbenex.bean.Essay.
	 */
	private ArrayList<Essay> data;

	public ArrayList<Essay> getData() {
		return data;
	}

	public void setData(ArrayList<Essay> data) {
		this.data = data;
	}
}
