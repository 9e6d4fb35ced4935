package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private String address_mark;
	private String address_short;
	private int bring_wine;
	private int comment_num;
	private Photo cover_pic;
	private UserInfo creater;
	private String descript;
	private String distance;
	private DianPingInfo dp_info;
	private long end_time;
	private double event_latitude;
	private double event_longitude;
	private String event_time;
	private String id;
	private int is_join;
	private int join_num;
	private int payment_type;
	private ArrayList<Photo> pics;
	private long start_time;
	private int status;
	private String subject;
	private int type;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress_mark() {
		return address_mark;
	}

	public void setAddress_mark(String address_mark) {
		this.address_mark = address_mark;
	}

	public String getAddress_short() {
		return address_short;
	}

	public void setAddress_short(String address_short) {
		this.address_short = address_short;
	}

	public int getBring_wine() {
		return bring_wine;
	}

	public void setBring_wine(int bring_wine) {
		this.bring_wine = bring_wine;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public Photo getCover_pic() {
		return cover_pic;
	}

	public void setCover_pic(Photo cover_pic) {
		this.cover_pic = cover_pic;
	}

	public UserInfo getCreater() {
		return creater;
	}

	public void setCreater(UserInfo creater) {
		this.creater = creater;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public DianPingInfo getDp_info() {
		return dp_info;
	}

	public void setDp_info(DianPingInfo dp_info) {
		this.dp_info = dp_info;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public double getEvent_latitude() {
		return event_latitude;
	}

	public void setEvent_latitude(double event_latitude) {
		this.event_latitude = event_latitude;
	}

	public double getEvent_longitude() {
		return event_longitude;
	}

	public void setEvent_longitude(double event_longitude) {
		this.event_longitude = event_longitude;
	}

	public String getEvent_time() {
		return event_time;
	}

	public void setEvent_time(String event_time) {
		this.event_time = event_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIs_join() {
		return is_join;
	}

	public void setIs_join(int is_join) {
		this.is_join = is_join;
	}

	public int getJoin_num() {
		return join_num;
	}

	public void setJoin_num(int join_num) {
		this.join_num = join_num;
	}

	public int getPayment_type() {
		return payment_type;
	}

	public void setPayment_type(int payment_type) {
		this.payment_type = payment_type;
	}

	public ArrayList<Photo> getPics() {
		return pics;
	}

	public void setPics(ArrayList<Photo> pics) {
		this.pics = pics;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
