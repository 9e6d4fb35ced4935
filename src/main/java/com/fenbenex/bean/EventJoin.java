package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventJoin implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String distance;
	private String id;
	private int invited_num;
	private int is_invited;
	private int open;
	private int status;
	private UserInfo user;
	private ArrayList<Wine> wines;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getInvited_num() {
		return invited_num;
	}

	public void setInvited_num(int invited_num) {
		this.invited_num = invited_num;
	}

	public int getIs_invited() {
		return is_invited;
	}

	public void setIs_invited(int is_invited) {
		this.is_invited = is_invited;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public ArrayList<Wine> getWines() {
		return wines;
	}

	public void setWines(ArrayList<Wine> wines) {
		this.wines = wines;
	}
}
