package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WineLabelItem {
	private ArrayList<WineLabel> datas;
	private String name;

	public ArrayList<WineLabel> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<WineLabel> datas) {
		this.datas = datas;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
