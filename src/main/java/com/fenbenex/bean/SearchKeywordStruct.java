/*
 * Response wrapper that carries two separate SearchKeyword lists, one read from data_hot and one
 * from data_myhistory. Jackson fills each list only when its key is present, so an absent key
 * leaves that list null rather than empty.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchKeywordStruct extends BaseStruct{
	
	private ArrayList<SearchKeyword> data_hot;
	private ArrayList<SearchKeyword> data_myhistory;
	public ArrayList<SearchKeyword> getData_hot() {
		return data_hot;
	}
	public void setData_hot(ArrayList<SearchKeyword> data_hot) {
		this.data_hot = data_hot;
	}
	public ArrayList<SearchKeyword> getData_myhistory() {
		return data_myhistory;
	}
	public void setData_myhistory(ArrayList<SearchKeyword> data_myhistory) {
		this.data_myhistory = data_myhistory;
	}
	
	
}
