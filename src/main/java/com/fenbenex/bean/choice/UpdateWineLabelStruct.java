/*
 * Response bean that groups WineLabel records into three lists named add, update and del, plus a
 * last_time string, and ignores unknown JSON keys. The lists are stored and returned as the same
 * instances, so every holder of a reference shares them.
 */
package com.fenbenex.bean.choice;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.WineLabel;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateWineLabelStruct extends BaseStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each of the three lists is null, not empty, when its key is absent, so check for null before
	 * iterating.
	 */
	private ArrayList<WineLabel> data_add;

	private ArrayList<WineLabel> data_update;

	private ArrayList<WineLabel> data_del;

	private String last_time;

	public ArrayList<WineLabel> getData_add() {
		return data_add;
	}

	public void setData_add(ArrayList<WineLabel> data_add) {
		this.data_add = data_add;
	}

	public ArrayList<WineLabel> getData_update() {
		return data_update;
	}

	public void setData_update(ArrayList<WineLabel> data_update) {
		this.data_update = data_update;
	}

	public ArrayList<WineLabel> getData_del() {
		return data_del;
	}

	public void setData_del(ArrayList<WineLabel> data_del) {
		this.data_del = data_del;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

}
