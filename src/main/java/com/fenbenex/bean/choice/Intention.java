package com.fenbenex.bean.choice;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Intention implements Serializable {
	private static final long serialVersionUID = 1L;
	private String intention_id;
	private String intention_name;

	public String getIntention_id() {
		return intention_id;
	}

	public void setIntention_id(String intention_id) {
		this.intention_id = intention_id;
	}

	public String getIntention_name() {
		return intention_name;
	}

	public void setIntention_name(String intention_name) {
		this.intention_name = intention_name;
	}
}
