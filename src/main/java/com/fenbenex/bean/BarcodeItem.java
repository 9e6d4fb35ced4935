package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BarcodeItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String category_name;
	private int detail_id;
	private int item_id;
	private ArrayList<ImageBean> item_image;
	private String item_name;
	private int item_scan_type;
	private String name_en;
	private int price_exist;
	private String price_scope;

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public int getDetail_id() {
		return detail_id;
	}

	public void setDetail_id(int detail_id) {
		this.detail_id = detail_id;
	}

	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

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

	public int getItem_scan_type() {
		return item_scan_type;
	}

	public void setItem_scan_type(int item_scan_type) {
		this.item_scan_type = item_scan_type;
	}

	public String getName_en() {
		return name_en;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}

	public int getPrice_exist() {
		return price_exist;
	}

	public void setPrice_exist(int price_exist) {
		this.price_exist = price_exist;
	}

	public String getPrice_scope() {
		return price_scope;
	}

	public void setPrice_scope(String price_scope) {
		this.price_scope = price_scope;
	}
}
