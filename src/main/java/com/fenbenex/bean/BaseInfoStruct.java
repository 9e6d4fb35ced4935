package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseInfoStruct extends BaseStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	private int all_msg_nums;
	private User my_msg_last_userinfo;
	private int my_msg_nums;
	private int unread_msg_nums;

	public int getAll_msg_nums() {
		return all_msg_nums;
	}

	public void setAll_msg_nums(int all_msg_nums) {
		this.all_msg_nums = all_msg_nums;
	}

	public User getMy_msg_last_userinfo() {
		return my_msg_last_userinfo;
	}

	public void setMy_msg_last_userinfo(User my_msg_last_userinfo) {
		this.my_msg_last_userinfo = my_msg_last_userinfo;
	}

	public int getMy_msg_nums() {
		return my_msg_nums;
	}

	public void setMy_msg_nums(int my_msg_nums) {
		this.my_msg_nums = my_msg_nums;
	}

	public int getUnread_msg_nums() {
		return unread_msg_nums;
	}

	public void setUnread_msg_nums(int unread_msg_nums) {
		this.unread_msg_nums = unread_msg_nums;
	}
}
