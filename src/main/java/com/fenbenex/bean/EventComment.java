/*
 * Extends Comment with a list of replies and a parent id, so comments form a tree in which each
 * sub-comment is itself an EventComment that can hold further replies.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventComment extends Comment implements Serializable {
    private static final long serialVersionUID = 1L;
    //子评论集合
    private ArrayList<EventComment> sub_comments;

    //父评论id
    private int parent_comment_id;

    public ArrayList<EventComment> getSub_comments() {
        return sub_comments;
    }

    public void setSub_comments(ArrayList<EventComment> sub_comments) {
        this.sub_comments = sub_comments;
    }

    /**
     * Reads zero when the JSON lacked parent_comment_id, since nothing else in this class sets the
     * int field.
     */
    public int getParent_comment_id() {
        return parent_comment_id;
    }

    public void setParent_comment_id(int parent_comment_id) {
        this.parent_comment_id = parent_comment_id;
    }
}
