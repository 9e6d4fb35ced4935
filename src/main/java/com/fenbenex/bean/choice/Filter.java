package com.fenbenex.bean.choice;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Filter implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fliter_id;
	private String name;
	private ArrayList<Value> values;

	public String getFliter_id() {
		return fliter_id;
	}

	public void setFliter_id(String fliter_id) {
		this.fliter_id = fliter_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Value> getValues() {
		return values;
	}

	public void setValues(ArrayList<Value> values) {
		this.values = values;
	}
}
