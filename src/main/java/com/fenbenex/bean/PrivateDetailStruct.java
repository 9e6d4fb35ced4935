/*
 * Response wrapper that adds the pm_list_dialogue list of PrivateDetail messages to BaseStruct.
 * The list is null, not empty, when the JSON omits that key.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrivateDetailStruct extends BaseStruct {
	private ArrayList<PrivateDetail> pm_list_dialogue;

	public ArrayList<PrivateDetail> getPm_list_dialogue() {
		return pm_list_dialogue;
	}

	public void setPm_list_dialogue(ArrayList<PrivateDetail> pm_list_dialogue) {
		this.pm_list_dialogue = pm_list_dialogue;
	}

}
