/*
 * Response wrapper that holds a pm_list of PrivateDetail items. This is the same message type
 * PrivateDetailStruct uses, but it is read from a different JSON key.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SendMessageStruct extends BaseStruct {

	private ArrayList<PrivateDetail> pm_list;

	public ArrayList<PrivateDetail> getPm_list() {
		return pm_list;
	}

	public void setPm_list(ArrayList<PrivateDetail> pm_list) {
		this.pm_list = pm_list;
	}

}
