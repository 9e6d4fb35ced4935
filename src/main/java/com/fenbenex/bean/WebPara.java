package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WebPara implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ad_type;
	private int already_like;
	private String bg_color;
	private ArrayList<PhotoOb> bimages;
	private String buy_url;
	private int c_id;
	private String c_name;
	private int c_num;
	private int categoryId;
	private Collection collection_info;
	private String content;
	private int e_id;
	private String e_name;
	private int e_type;
	private String head_styl;
	private int i_id;
	private int i_type;
	private String image_url;
	private int item_id;
	private String keyword;
	private int l_num;
	private String link_url;
	private String need_sharebtn;
	private int page_id;
	private String page_url;
	private String pic_url;
	private int seller_item;
	private String title;
	private String u_continuity;
	private String u_eid;
	private String u_estate;
	private ArrayList<String> ukv_datas;
	private String url;
	private int user_id;
	private String user_name;

	public String getAd_type() {
		return ad_type;
	}

	public void setAd_type(String ad_type) {
		this.ad_type = ad_type;
	}

	public int getAlready_like() {
		return already_like;
	}

	public void setAlready_like(int already_like) {
		this.already_like = already_like;
	}

	public String getBg_color() {
		return bg_color;
	}

	public void setBg_color(String bg_color) {
		this.bg_color = bg_color;
	}

	public ArrayList<PhotoOb> getBimages() {
		return bimages;
	}

	public void setBimages(ArrayList<PhotoOb> bimages) {
		this.bimages = bimages;
	}

	public String getBuy_url() {
		return buy_url;
	}

	public void setBuy_url(String buy_url) {
		this.buy_url = buy_url;
	}

	public int getC_id() {
		return c_id;
	}

	public void setC_id(int c_id) {
		this.c_id = c_id;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public int getC_num() {
		return c_num;
	}

	public void setC_num(int c_num) {
		this.c_num = c_num;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public Collection getCollection_info() {
		return collection_info;
	}

	public void setCollection_info(Collection collection_info) {
		this.collection_info = collection_info;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getE_id() {
		return e_id;
	}

	public void setE_id(int e_id) {
		this.e_id = e_id;
	}

	public String getE_name() {
		return e_name;
	}

	public void setE_name(String e_name) {
		this.e_name = e_name;
	}

	public int getE_type() {
		return e_type;
	}

	public void setE_type(int e_type) {
		this.e_type = e_type;
	}

	public String getHead_styl() {
		return head_styl;
	}

	public void setHead_styl(String head_styl) {
		this.head_styl = head_styl;
	}

	public int getI_id() {
		return i_id;
	}

	public void setI_id(int i_id) {
		this.i_id = i_id;
	}

	public int getI_type() {
		return i_type;
	}

	public void setI_type(int i_type) {
		this.i_type = i_type;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getL_num() {
		return l_num;
	}

	public void setL_num(int l_num) {
		this.l_num = l_num;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getNeed_sharebtn() {
		return need_sharebtn;
	}

	public void setNeed_sharebtn(String need_sharebtn) {
		this.need_sharebtn = need_sharebtn;
	}

	public int getPage_id() {
		return page_id;
	}

	public void setPage_id(int page_id) {
		this.page_id = page_id;
	}

	public String getPage_url() {
		return page_url;
	}

	public void setPage_url(String page_url) {
		this.page_url = page_url;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public int getSeller_item() {
		return seller_item;
	}

	public void setSeller_item(int seller_item) {
		this.seller_item = seller_item;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getU_continuity() {
		return u_continuity;
	}

	public void setU_continuity(String u_continuity) {
		this.u_continuity = u_continuity;
	}

	public String getU_eid() {
		return u_eid;
	}

	public void setU_eid(String u_eid) {
		this.u_eid = u_eid;
	}

	public String getU_estate() {
		return u_estate;
	}

	public void setU_estate(String u_estate) {
		this.u_estate = u_estate;
	}

	public ArrayList<String> getUkv_datas() {
		return ukv_datas;
	}

	public void setUkv_datas(ArrayList<String> ukv_datas) {
		this.ukv_datas = ukv_datas;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
