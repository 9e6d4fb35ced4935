package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Collection implements Serializable {
	private static final long serialVersionUID = 1L;
	private String collection_des;
	private int collection_id;
	private String collection_name;
	private int image_num;
	private int item_nums;
	private ArrayList<BaseItem> items;
	private int product_num;
	private User user_info;
	private boolean newCreate;

	public String getCollection_des() {
		return collection_des;
	}

	public void setCollection_des(String collection_des) {
		this.collection_des = collection_des;
	}

	public int getCollection_id() {
		return collection_id;
	}

	public void setCollection_id(int collection_id) {
		this.collection_id = collection_id;
	}

	public String getCollection_name() {
		return collection_name;
	}

	public void setCollection_name(String collection_name) {
		this.collection_name = collection_name;
	}

	public int getImage_num() {
		return image_num;
	}

	public void setImage_num(int image_num) {
		this.image_num = image_num;
	}

	public int getItem_nums() {
		return item_nums;
	}

	public void setItem_nums(int item_nums) {
		this.item_nums = item_nums;
	}

	public ArrayList<BaseItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<BaseItem> items) {
		this.items = items;
	}

	public int getProduct_num() {
		return product_num;
	}

	public void setProduct_num(int product_num) {
		this.product_num = product_num;
	}

	public User getUser_info() {
		return user_info;
	}

	public void setUser_info(User user_info) {
		this.user_info = user_info;
	}

	public boolean isNewCreate() {
		return newCreate;
	}

	public void setNewCreate(boolean newCreate) {
		this.newCreate = newCreate;
	}
}
