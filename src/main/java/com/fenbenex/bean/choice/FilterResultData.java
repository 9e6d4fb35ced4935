/*
 * Holds one FilterResultStruct as data alongside the inherited BaseStruct fields; it stays null
 * until setData is called.
 */
package com.fenbenex.bean.choice;

import com.fenbenex.bean.BaseStruct;

public class FilterResultData extends BaseStruct {

	private FilterResultStruct data;

	public FilterResultStruct getData() {
		return data;
	}

	public void setData(FilterResultStruct data) {
		this.data = data;
	}

}
