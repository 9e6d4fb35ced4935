/*
 * Serializable Jackson holder for a user's pending-notification counters, two event counts, and
 * the UserInfo of the most recent event sender. Each counter is a plain int with no checks,
 * defaults to 0 when its key is absent, and is returned exactly as last set. Serializing this
 * object also serializes event_send_lastuser, so that field must be null or hold a Serializable
 * object, or else NotSerializableException is thrown.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.UserInfo;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCountPrivate implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * new_msg : uint32 新私信数据 new_scan : uint32 新足迹 new_follow : uint32 新关注
	 * event_send_lastuser : UserInfo 最近一次发起事件人的信息
	 */

	private UserInfo event_send_lastuser;
	/**
	 * Events are split into those involving the user and those by others. Nothing here sums them,
	 * so callers compute any total themselves, for example 3 and 5 give 8.
	 */
	private int count_event_me;
	private int count_event_other;

	private int new_msg;

	private int new_scan;

	private int new_visitor;

	private int new_follow;

	private int new_action_friend;

	private int new_about_me;

	public int getNew_msg() {
		return new_msg;
	}

	public void setNew_msg(int new_msg) {
		this.new_msg = new_msg;
	}

	public int getNew_scan() {
		return new_scan;
	}

	public void setNew_scan(int new_scan) {
		this.new_scan = new_scan;
	}

	public int getNew_visitor() {
		return new_visitor;
	}

	public void setNew_visitor(int new_visitor) {
		this.new_visitor = new_visitor;
	}

	public int getNew_follow() {
		return new_follow;
	}

	public void setNew_follow(int new_follow) {
		this.new_follow = new_follow;
	}

	public int getNew_action_friend() {
		return new_action_friend;
	}

	public void setNew_action_friend(int new_action_friend) {
		this.new_action_friend = new_action_friend;
	}

	public int getNew_about_me() {
		return new_about_me;
	}

	public void setNew_about_me(int new_about_me) {
		this.new_about_me = new_about_me;
	}

	public UserInfo getEvent_send_lastuser() {
		return event_send_lastuser;
	}

	public void setEvent_send_lastuser(UserInfo event_send_lastuser) {
		this.event_send_lastuser = event_send_lastuser;
	}

	public int getCount_event_me() {
		return count_event_me;
	}

	public void setCount_event_me(int count_event_me) {
		this.count_event_me = count_event_me;
	}

	public int getCount_event_other() {
		return count_event_other;
	}

	public void setCount_event_other(int count_event_other) {
		this.count_event_other = count_event_other;
	}

	
}
