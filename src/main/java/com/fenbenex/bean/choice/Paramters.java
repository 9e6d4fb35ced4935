/*
 * Holds a list of ParameterFilter; getFilters returns the stored list itself, so edits made by
 * callers change this object.
 */
package com.fenbenex.bean.choice;

import java.util.ArrayList;

public class Paramters {
	
	private ArrayList<ParameterFilter> filters;

	public ArrayList<ParameterFilter> getFilters() {
		return filters;
	}

	public void setFilters(ArrayList<ParameterFilter> filters) {
		this.filters = filters;
	}

}
