/*
 * Response wrapper that adds a list of EventComment reviews, read from the review_list key, to
 * BaseStruct's fields.
 */
package com.fenbenex.bean;

import java.util.ArrayList;

public class PartyCommentStruct extends BaseStruct {
	private ArrayList<EventComment> review_list;

	public ArrayList<EventComment> getReview_list() {
		return review_list;
	}

	public void setReview_list(ArrayList<EventComment> review_list) {
		this.review_list = review_list;
	}
}
