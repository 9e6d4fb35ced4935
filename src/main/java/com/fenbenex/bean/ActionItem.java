package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<ImageBean> item_image;
	private String item_name;

	public ArrayList<ImageBean> getItem_image() {
		return item_image;
	}

	public void setItem_image(ArrayList<ImageBean> item_image) {
		this.item_image = item_image;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}
}
