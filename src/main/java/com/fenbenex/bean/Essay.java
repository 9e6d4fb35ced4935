package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Essay implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String creation_date;
	private String id;
	private ArrayList<ImageBean> images;
	private int like_num;
	private ArrayList<User> like_users;
	private String location;
	private int review_num;
	private ArrayList<Comment> reviews;
	private String sentfrom;
	private User user_info;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(String creation_date) {
		this.creation_date = creation_date;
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

	public int getReview_num() {
		return review_num;
	}

	public void setReview_num(int review_num) {
		this.review_num = review_num;
	}

	public ArrayList<Comment> getReviews() {
		return reviews;
	}

	public void setReviews(ArrayList<Comment> reviews) {
		this.reviews = reviews;
	}

	public String getSentfrom() {
		return sentfrom;
	}

	public void setSentfrom(String sentfrom) {
		this.sentfrom = sentfrom;
	}

	public User getUser_info() {
		return user_info;
	}

	public void setUser_info(User user_info) {
		this.user_info = user_info;
	}
}
