/*
 * Serializable record that pairs a numeric wine_id with two tag list strings and tolerates unknown
 * JSON keys.
 */
package com.fenbenex.bean.choice;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WineLink implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive int, so a missing key yields 0 rather than null.
	 */
	private int wine_id;

	/**
	 * Each tag list arrives as a single String and is stored without splitting.
	 */
	private String tag_list_amateur;

	private String tag_list_specialty;

	public int getWine_id() {
		return wine_id;
	}

	public void setWine_id(int wine_id) {
		this.wine_id = wine_id;
	}

	public String getTag_list_amateur() {
		return tag_list_amateur;
	}

	public void setTag_list_amateur(String tag_list_amateur) {
		this.tag_list_amateur = tag_list_amateur;
	}

	public String getTag_list_specialty() {
		return tag_list_specialty;
	}

	public void setTag_list_specialty(String tag_list_specialty) {
		this.tag_list_specialty = tag_list_specialty;
	}

}
