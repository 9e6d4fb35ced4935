/*
 * Serializable Jackson holder for a user's public counters. Each counter is an int set straight
 * from the JSON key of the same name, so a missing key reads as 0 and cannot be told apart from a
 * real zero.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCount implements Serializable {
	/**
	 * Changing this fixed version id makes previously serialized UserCount data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/***
	 * 分享事件数量 count_share : uint32
	 */
	private int count_share;

	private int count_like;
	private int count_photo;

	private int count_link_user;

	private int count_collection;

	/**
	 * Like every counter here, this is an int, so the largest value it can hold is 2147483647.
	 */
	private int count_fans;

	private int count_follow;

	public int getCount_share() {
		return count_share;
	}

	public void setCount_share(int count_share) {
		this.count_share = count_share;
	}

	public int getCount_like() {
		return count_like;
	}

	public void setCount_like(int count_like) {
		this.count_like = count_like;
	}

	public int getCount_photo() {
		return count_photo;
	}

	public void setCount_photo(int count_photo) {
		this.count_photo = count_photo;
	}

	public int getCount_link_user() {
		return count_link_user;
	}

	public void setCount_link_user(int count_link_user) {
		this.count_link_user = count_link_user;
	}

	public int getCount_collection() {
		return count_collection;
	}

	public void setCount_collection(int count_collection) {
		this.count_collection = count_collection;
	}

	public int getCount_fans() {
		return count_fans;
	}

	public void setCount_fans(int count_fans) {
		this.count_fans = count_fans;
	}

	public int getCount_follow() {
		return count_follow;
	}

	public void setCount_follow(int count_follow) {
		this.count_follow = count_follow;
	}

}
