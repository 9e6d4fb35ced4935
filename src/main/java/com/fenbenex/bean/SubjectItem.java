package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A wine or product (item_type 2). Where a field is declared as SubjectItem itself, no type key
 * is needed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class SubjectItem extends BaseItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String carcode_location;
	private String category;
	private ArrayList<ImageBean> detail_images;
	private String en_name;
	private String introduction_des;
	private int is_collect;
	private int is_like;
	private int like_num;
	private String price;
	private String price_h;
	private String price_h_u;
	private String price_l;
	private String price_l_u;
	private String price_range;
	private ArrayList<LinkItem> refer_items;
	private int shop_nums;

	public String getCarcode_location() {
		return carcode_location;
	}

	public void setCarcode_location(String carcode_location) {
		this.carcode_location = carcode_location;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public ArrayList<ImageBean> getDetail_images() {
		return detail_images;
	}

	public void setDetail_images(ArrayList<ImageBean> detail_images) {
		this.detail_images = detail_images;
	}

	public String getEn_name() {
		return en_name;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public String getIntroduction_des() {
		return introduction_des;
	}

	public void setIntroduction_des(String introduction_des) {
		this.introduction_des = introduction_des;
	}

	public int getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(int is_collect) {
		this.is_collect = is_collect;
	}

	public int getIs_like() {
		return is_like;
	}

	public void setIs_like(int is_like) {
		this.is_like = is_like;
	}

	public int getLike_num() {
		return like_num;
	}

	public void setLike_num(int like_num) {
		this.like_num = like_num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice_h() {
		return price_h;
	}

	public void setPrice_h(String price_h) {
		this.price_h = price_h;
	}

	public String getPrice_h_u() {
		return price_h_u;
	}

	public void setPrice_h_u(String price_h_u) {
		this.price_h_u = price_h_u;
	}

	public String getPrice_l() {
		return price_l;
	}

	public void setPrice_l(String price_l) {
		this.price_l = price_l;
	}

	public String getPrice_l_u() {
		return price_l_u;
	}

	public void setPrice_l_u(String price_l_u) {
		this.price_l_u = price_l_u;
	}

	public String getPrice_range() {
		return price_range;
	}

	public void setPrice_range(String price_range) {
		this.price_range = price_range;
	}

	public ArrayList<LinkItem> getRefer_items() {
		return refer_items;
	}

	public void setRefer_items(ArrayList<LinkItem> refer_items) {
		this.refer_items = refer_items;
	}

	public int getShop_nums() {
		return shop_nums;
	}

	public void setShop_nums(int shop_nums) {
		this.shop_nums = shop_nums;
	}
}
