/*
 * Extends BaseStruct with a data list of Duanzi items; the list is null when the key is missing,
 * and unknown keys are ignored.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DuanziStruct extends BaseStruct {
	private ArrayList<Duanzi> data;

	public ArrayList<Duanzi> getData() {
		return data;
	}

	public void setData(ArrayList<Duanzi> data) {
		this.data = data;
	}
}
