/*
 * Same add, update, del and last_time layout as the WineLabel variant but holding WineLink
 * records, each with a wine_id and two tag list strings; unknown JSON keys are skipped.
 */
package com.fenbenex.bean.choice;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseStruct;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateWineLinkStruct extends BaseStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null rather than empty when absent; a record that appears in more than one list is kept as
	 * given, since nothing here removes duplicates.
	 */
	private ArrayList<WineLink> data_add;

	private ArrayList<WineLink> data_update;

	private ArrayList<WineLink> data_del;

	private String last_time;

	public ArrayList<WineLink> getData_add() {
		return data_add;
	}

	public void setData_add(ArrayList<WineLink> data_add) {
		this.data_add = data_add;
	}

	public ArrayList<WineLink> getData_update() {
		return data_update;
	}

	public void setData_update(ArrayList<WineLink> data_update) {
		this.data_update = data_update;
	}

	public ArrayList<WineLink> getData_del() {
		return data_del;
	}

	public void setData_del(ArrayList<WineLink> data_del) {
		this.data_del = data_del;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

}
