package com.fenbenex.myinfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.BaseStruct;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemsStruct extends BaseStruct {
	private ArrayList<BaseItem> items;
	private int items_num;

	public ArrayList<BaseItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<BaseItem> items) {
		this.items = items;
	}

	public int getItems_num() {
		return items_num;
	}

	public void setItems_num(int items_num) {
		this.items_num = items_num;
	}
}
