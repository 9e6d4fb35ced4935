package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventListStruct extends BaseStruct {
	private ArrayList<EventDetail> event_list;
	private long server_time;

	public ArrayList<EventDetail> getEvent_list() {
		return event_list;
	}

	public void setEvent_list(ArrayList<EventDetail> event_list) {
		this.event_list = event_list;
	}

	public long getServer_time() {
		return server_time;
	}

	public void setServer_time(long server_time) {
		this.server_time = server_time;
	}
}
