/*
 * Extends BaseStruct with one event's detail plus its join list and review list, so a single
 * response can carry all three. Unknown keys are ignored, and each absent key leaves its field
 * null.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventDetailStruct extends BaseStruct {
    private EventDetail event_detail;
    //加入的人
    private ArrayList<EventJoin> event_join_list;
    //评论列表
    private ArrayList<EventComment> event_review_list;

    public EventDetail getEvent_detail() {
        return event_detail;
    }

    public void setEvent_detail(EventDetail event_detail) {
        this.event_detail = event_detail;
    }

    public ArrayList<EventJoin> getEvent_join_list() {
        return event_join_list;
    }

    public void setEvent_join_list(ArrayList<EventJoin> event_join_list) {
        this.event_join_list = event_join_list;
    }

    /**
     * Each review is an EventComment and may carry nested sub_comments.
     */
    public ArrayList<EventComment> getEvent_review_list() {
        return event_review_list;
    }

    public void setEvent_review_list(ArrayList<EventComment> event_review_list) {
        this.event_review_list = event_review_list;
    }
}
