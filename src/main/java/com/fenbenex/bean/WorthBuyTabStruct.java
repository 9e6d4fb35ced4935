/*
 * Response wrapper whose data key holds the list of WorthBuyTab entries. The list is null when
 * data is absent.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorthBuyTabStruct extends BaseStruct {

	private ArrayList<WorthBuyTab> data;

	public ArrayList<WorthBuyTab> getData() {
		return data;
	}

	public void setData(ArrayList<WorthBuyTab> data) {
		this.data = data;
	}

	
}
