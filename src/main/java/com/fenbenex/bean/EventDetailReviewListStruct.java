/*
 * Extends BaseStruct with review_list typed as EventComment, so each review can arrive with its
 * own sub_comments and parent id; unknown keys are ignored.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventDetailReviewListStruct extends BaseStruct {
    private ArrayList<EventComment> review_list;

    public ArrayList<EventComment> getReview_list() {
        return review_list;
    }

    public void setReview_list(ArrayList<EventComment> review_list) {
        this.review_list = review_list;
    }
}
