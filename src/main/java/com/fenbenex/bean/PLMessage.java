/*
 * Jackson-bound entry in a message list that carries an id, a creation time, a type code, an
 * unread count and a nested PLMessageObj. JSON keys the class does not know are skipped rather
 * than failing the parse.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PLMessage implements Serializable{
	/**
	 * Changing this value makes previously serialized PLMessage data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private long create_time;
	private int list_type;
	private int list_unreadnum;
	private PLMessageObj list_obj;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getList_type() {
		return list_type;
	}
	public void setList_type(int list_type) {
		this.list_type = list_type;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public int getList_unreadnum() {
		return list_unreadnum;
	}
	public void setList_unreadnum(int list_unreadnum) {
		this.list_unreadnum = list_unreadnum;
	}
	public PLMessageObj getList_obj() {
		return list_obj;
	}
	public void setList_obj(PLMessageObj list_obj) {
		this.list_obj = list_obj;
	}
}
