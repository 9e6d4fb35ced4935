package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.ActionMember;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataInteraction {
	private ArrayList<Comment> comment_list;
	private String contents;
	private DataObj data_obj;
	private int data_type;
	private String device_type;
	private String id;
	private ArrayList<BaseItem> item_list;
	private ArrayList<User> join_users;
	private ArrayList<User> like_users;
	private String location;
	private ArrayList<ActionItem> new_item;
	private long time_add;
	private ActionMember user_info;

	public ArrayList<Comment> getComment_list() {
		return comment_list;
	}

	public void setComment_list(ArrayList<Comment> comment_list) {
		this.comment_list = comment_list;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public DataObj getData_obj() {
		return data_obj;
	}

	public void setData_obj(DataObj data_obj) {
		this.data_obj = data_obj;
	}

	public int getData_type() {
		return data_type;
	}

	public void setData_type(int data_type) {
		this.data_type = data_type;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<BaseItem> getItem_list() {
		return item_list;
	}

	public void setItem_list(ArrayList<BaseItem> item_list) {
		this.item_list = item_list;
	}

	public ArrayList<User> getJoin_users() {
		return join_users;
	}

	public void setJoin_users(ArrayList<User> join_users) {
		this.join_users = join_users;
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

	public ArrayList<ActionItem> getNew_item() {
		return new_item;
	}

	public void setNew_item(ArrayList<ActionItem> new_item) {
		this.new_item = new_item;
	}

	public long getTime_add() {
		return time_add;
	}

	public void setTime_add(long time_add) {
		this.time_add = time_add;
	}

	public ActionMember getUser_info() {
		return user_info;
	}

	public void setUser_info(ActionMember user_info) {
		this.user_info = user_info;
	}
}
