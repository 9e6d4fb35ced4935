/*
 * Holds a list of WineCatBean as data beside the inherited BaseStruct fields; null until set.
 */
package com.fenbenex.bean.choice;

import com.fenbenex.bean.BaseStruct;

import java.util.ArrayList;

public class WineCatStruct extends BaseStruct {

	private ArrayList<WineCatBean> data;

	public ArrayList<WineCatBean> getData() {
		return data;
	}

	public void setData(ArrayList<WineCatBean> data) {
		this.data = data;
	}

}
