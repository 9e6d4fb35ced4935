package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An item in a list or collection. item_type tells the kind: 1 builds a PhotoItem, 2 a
 * SubjectItem, and any other value (or none) a plain BaseItem.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY,
		property = "item_type", visible = true, defaultImpl = BaseItem.class)
@JsonSubTypes({ @JsonSubTypes.Type(value = PhotoItem.class, name = "1"),
		@JsonSubTypes.Type(value = SubjectItem.class, name = "2") })
public class BaseItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int item_id;
	private int item_type;
	private String item_name;
	private String item_des;
	private ArrayList<ImageBean> item_image;
	private int collection_id;
	private String collection_name;
	private int status;

	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public int getItem_type() {
		return item_type;
	}

	public void setItem_type(int item_type) {
		this.item_type = item_type;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getItem_des() {
		return item_des;
	}

	public void setItem_des(String item_des) {
		this.item_des = item_des;
	}

	public ArrayList<ImageBean> getItem_image() {
		return item_image;
	}

	public void setItem_image(ArrayList<ImageBean> item_image) {
		this.item_image = item_image;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
