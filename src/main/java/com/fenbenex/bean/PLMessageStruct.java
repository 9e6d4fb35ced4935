/*
 * Response wrapper that adds a list of PLMessage entries to BaseStruct's fields. Jackson only
 * calls the setter when the messages key is present, so the list stays null when that key is
 * missing.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PLMessageStruct extends BaseStruct {
	private ArrayList<PLMessage> messages;

	public ArrayList<PLMessage> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<PLMessage> messages) {
		this.messages = messages;
	}
}
