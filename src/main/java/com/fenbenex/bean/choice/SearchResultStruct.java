package com.fenbenex.bean.choice;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseItem;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResultStruct {
	private ArrayList<BaseItem> items;
	private int result_nums;

	public ArrayList<BaseItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<BaseItem> items) {
		this.items = items;
	}

	public int getResult_nums() {
		return result_nums;
	}

	public void setResult_nums(int result_nums) {
		this.result_nums = result_nums;
	}
}
