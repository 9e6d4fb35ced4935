/*
 * Jackson-bound record of one private message, holding its id, its sender and receiver users, its
 * text, two timestamps, a read flag, an exp_type code with an attached EventDetail, and two
 * display flags. There are only plain getters and setters, so each value is whatever the JSON or a
 * caller last set. Values never set default to null, 0 or false.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrivateDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * id : string 私信id sender : User
	 * 发信人信息，如果id是系统消息，此项为空 receiver : User 收信人信息，如果id是系统消息，此项为空 content :
	 * string 私信内容 creation_date : uint32 发送时间 read : uint8 是否已读 0: 未读 1: 已读
	 */

	private String id;

	private User sender;

	private User receiver;

	private String content;

	/**
	 * This is held as a long, so the documented uint32 time still fits above 2147483647, the
	 * largest int.
	 */
	private long creation_date;

	/**
	 * The setter accepts any int, so values outside the documented 0 and 1 are kept as given.
	 */
	private int read;

	private int exp_type;

	private EventDetail exp_data;

	/**
	 * This field is not among those listed in the comment above. It stays false unless the JSON
	 * has a show_date key or a caller sets it.
	 */
	private boolean show_date;

	private boolean show_loading;// 是否显示正在加载

	/**
	 * This is separate from creation_date, and nothing here ties the two together, so callers must
	 * set each one they need.
	 */
	private long send_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public User getSender() {
		return sender;
	}

	public void setSender(User sender) {
		this.sender = sender;
	}

	public User getReceiver() {
		return receiver;
	}

	public void setReceiver(User receiver) {
		this.receiver = receiver;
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

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getExp_type() {
		return exp_type;
	}

	public void setExp_type(int exp_type) {
		this.exp_type = exp_type;
	}

	public EventDetail getExp_data() {
		return exp_data;
	}

	public void setExp_data(EventDetail exp_data) {
		this.exp_data = exp_data;
	}

	public boolean isShow_date() {
		return show_date;
	}

	public void setShow_date(boolean show_date) {
		this.show_date = show_date;
	}

	public boolean isShow_loading() {
		return show_loading;
	}

	public void setShow_loading(boolean show_loading) {
		this.show_loading = show_loading;
	}

	public long getSend_time() {
		return send_time;
	}

	public void setSend_time(long send_time) {
		this.send_time = send_time;
	}
}
