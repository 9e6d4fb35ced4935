/*
 * Carries a single new_msg counter from JSON; a response without that key leaves it at zero, and
 * extra keys are ignored.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CountPrivate implements Serializable {
	private static final long serialVersionUID = 1L;
	private int new_msg;

	public int getNew_msg() {
		return new_msg;
	}

	public void setNew_msg(int new_msg) {
		this.new_msg = new_msg;
	}

}
