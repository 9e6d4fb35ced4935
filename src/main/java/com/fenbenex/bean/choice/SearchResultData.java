/*
 * Holds one SearchResultStruct as data alongside the inherited BaseStruct fields; null until set.
 */
package com.fenbenex.bean.choice;

import com.fenbenex.bean.BaseStruct;

public class SearchResultData extends BaseStruct {

	private SearchResultStruct data;

	public SearchResultStruct getData() {
		return data;
	}

	public void setData(SearchResultStruct data) {
		this.data = data;
	}

}
