/*
 * Holds the same three parts as EventDetailStruct (detail, join list and review list), but as a
 * standalone Serializable bean rather than a BaseStruct subclass, with unknown JSON keys ignored.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventItem implements Serializable {
    /**
     * A field whose key is missing from the JSON stays null, so callers must check each part
     * separately.
     */
    private EventDetail event_detail;
    private ArrayList<EventJoin> event_join_list;
    private ArrayList<EventComment> event_review_list;

    public EventDetail getEvent_detail() {
        return event_detail;
    }

    public void setEvent_detail(EventDetail event_detail) {
        this.event_detail = event_detail;
    }

    public ArrayList<EventComment> getEvent_review_list() {
        return event_review_list;
    }

    public void setEvent_review_list(ArrayList<EventComment> event_review_list) {
        this.event_review_list = event_review_list;
    }

	public ArrayList<EventJoin> getEvent_join_list() {
		return event_join_list;
	}

	public void setEvent_join_list(ArrayList<EventJoin> event_join_list) {
		this.event_join_list = event_join_list;
	}
}
