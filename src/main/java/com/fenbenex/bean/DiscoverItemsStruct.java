package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscoverItemsStruct extends BaseStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<BaseItem> items;

	public ArrayList<BaseItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<BaseItem> items) {
		this.items = items;
	}
}
