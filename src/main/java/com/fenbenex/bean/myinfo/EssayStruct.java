package com.fenbenex.bean.myinfo;

import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.Essay;

import java.util.ArrayList;

public class EssayStruct extends BaseStruct {
	/**
	 * The same com.fenbenex.bean.Essay that the essaylist answer carries.
	 */
	private ArrayList<Essay> data;

	public ArrayList<Essay> getData() {
		return data;
	}

	public void setData(ArrayList<Essay> data) {
		this.data = data;
	}
}
