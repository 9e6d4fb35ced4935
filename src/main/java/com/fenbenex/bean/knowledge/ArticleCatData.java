package com.fenbenex.bean.knowledge;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseStruct;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleCatData extends BaseStruct {
	private ArrayList<ArticleCat> acs;

	public ArrayList<ArticleCat> getAcs() {
		return acs;
	}

	public void setAcs(ArrayList<ArticleCat> acs) {
		this.acs = acs;
	}
}
