/*
 * Response bean that pairs the inherited BaseStruct contents with a list of SubjectItem entries;
 * Jackson skips unknown JSON keys instead of failing.
 */
package com.fenbenex.bean.choice;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.SubjectItem;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChoiceWineResultStruct extends BaseStruct implements
		Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Null when the payload lacks a data key.
	 */
	private ArrayList<SubjectItem> data;

	public ArrayList<SubjectItem> getData() {
		return data;
	}

	public void setData(ArrayList<SubjectItem> data) {
		this.data = data;
	}

}
