/*
 * Extends BaseStruct with review_list, a list of Comment entries; the list stays null when the key
 * is missing, so callers must check it before iterating.
 */
package com.fenbenex.bean;

import java.util.ArrayList;

public class CommentListStruct extends BaseStruct {
    private ArrayList<Comment> review_list;

    public ArrayList<Comment> getReview_list() {
        return review_list;
    }

    public void setReview_list(ArrayList<Comment> review_list) {
        this.review_list = review_list;
    }
}
