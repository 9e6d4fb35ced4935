package com.fenbenex.bean.myinfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.ActionItem;
import com.fenbenex.bean.BarcodeItem;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.ImageBean;
import com.fenbenex.bean.User;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BearObj implements Serializable {
	private static final long serialVersionUID = 1L;
	private Collection collection_info;
	private String content;
	private long creation_date;
	private EventDetail funcinfo;
	private String id;
	private ArrayList<ImageBean> images;
	private BaseItem item;
	private BarcodeItem iteminfo;
	private ArrayList<BaseItem> items;
	private ArrayList<User> join_users;
	private int like_num;
	private ArrayList<User> like_users;
	private String location;
	private User member;
	private ActionItem new_item;
	private ArrayList<Comment> reviews;
	private ArrayList<User> scan_users;
	private int review_num;
	private User user_info;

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

	public long getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(long creation_date) {
		this.creation_date = creation_date;
	}

	public EventDetail getFuncinfo() {
		return funcinfo;
	}

	public void setFuncinfo(EventDetail funcinfo) {
		this.funcinfo = funcinfo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<ImageBean> getImages() {
		return images;
	}

	public void setImages(ArrayList<ImageBean> images) {
		this.images = images;
	}

	public BaseItem getItem() {
		return item;
	}

	public void setItem(BaseItem item) {
		this.item = item;
	}

	public BarcodeItem getIteminfo() {
		return iteminfo;
	}

	public void setIteminfo(BarcodeItem iteminfo) {
		this.iteminfo = iteminfo;
	}

	public ArrayList<BaseItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<BaseItem> items) {
		this.items = items;
	}

	public ArrayList<User> getJoin_users() {
		return join_users;
	}

	public void setJoin_users(ArrayList<User> join_users) {
		this.join_users = join_users;
	}

	public int getLike_num() {
		return like_num;
	}

	public void setLike_num(int like_num) {
		this.like_num = like_num;
	}

	public ArrayList<User> getLike_users() {
		return like_users;
	}

	public void setLike_users(ArrayList<User> like_users) {
		this.like_users = like_users;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public User getMember() {
		return member;
	}

	public void setMember(User member) {
		this.member = member;
	}

	public ActionItem getNew_item() {
		return new_item;
	}

	public void setNew_item(ActionItem new_item) {
		this.new_item = new_item;
	}

	public ArrayList<Comment> getReviews() {
		return reviews;
	}

	public void setReviews(ArrayList<Comment> reviews) {
		this.reviews = reviews;
	}

	public ArrayList<User> getScan_users() {
		return scan_users;
	}

	public void setScan_users(ArrayList<User> scan_users) {
		this.scan_users = scan_users;
	}

	public int getReview_num() {
		return review_num;
	}

	public void setReview_num(int review_num) {
		this.review_num = review_num;
	}

	public User getUser_info() {
		return user_info;
	}

	public void setUser_info(User user_info) {
		this.user_info = user_info;
	}
}
