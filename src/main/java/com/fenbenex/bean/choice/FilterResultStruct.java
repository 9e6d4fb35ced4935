package com.fenbenex.bean.choice;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseItem;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterResultStruct {
	private int counts;
	private ArrayList<BaseItem> subjects;

	public int getCounts() {
		return counts;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	public ArrayList<BaseItem> getSubjects() {
		return subjects;
	}

	public void setSubjects(ArrayList<BaseItem> subjects) {
		this.subjects = subjects;
	}
}
