package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ColsStruct extends BaseStruct {
	private int collections_num;
	private ArrayList<Collection> data;

	public int getCollections_num() {
		return collections_num;
	}

	public void setCollections_num(int collections_num) {
		this.collections_num = collections_num;
	}

	public ArrayList<Collection> getData() {
		return data;
	}

	public void setData(ArrayList<Collection> data) {
		this.data = data;
	}
}
