/*
 * Request parameter bean holding nine String fields: token, user_id, essay_id, get_num, sort_type,
 * order_type, action_direction, review_nums and like_nums.
 */
package com.fenbenex.bean.gen;

public class GetUserEssaylistPar extends BasePar {
	private String token;
	private String user_id;
	private String essay_id;
	/**
	 * Counts and ids are Strings, so a value such as "20" is stored as text and nothing here
	 * checks that it is numeric; each field stays null until set.
	 */
	private String get_num;
	private String sort_type;
	private String order_type;
	private String action_direction;
	/**
	 * review_nums and like_nums are set like any other parameter; the bean does not compute them.
	 */
	private String review_nums;
	private String like_nums;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getEssay_id() {
		return essay_id;
	}

	public void setEssay_id(String essay_id) {
		this.essay_id = essay_id;
	}

	public String getGet_num() {
		return get_num;
	}

	public void setGet_num(String get_num) {
		this.get_num = get_num;
	}

	public String getSort_type() {
		return sort_type;
	}

	public void setSort_type(String sort_type) {
		this.sort_type = sort_type;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getAction_direction() {
		return action_direction;
	}

	public void setAction_direction(String action_direction) {
		this.action_direction = action_direction;
	}

	public String getReview_nums() {
		return review_nums;
	}

	public void setReview_nums(String review_nums) {
		this.review_nums = review_nums;
	}

	public String getLike_nums() {
		return like_nums;
	}

	public void setLike_nums(String like_nums) {
		this.like_nums = like_nums;
	}

}
