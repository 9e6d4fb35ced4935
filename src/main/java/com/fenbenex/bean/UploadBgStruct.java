/*
 * Serializable response wrapper that holds the image_names list. Each element is a UserBg carrying
 * one user_setting_bg string.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadBgStruct extends BaseStruct implements Serializable{
	private static final long serialVersionUID = 1L;
	private ArrayList<UserBg> image_names;
	
	
	public ArrayList<UserBg> getImage_names() {
		return image_names;
	}

	public void setImage_names(ArrayList<UserBg> image_names) {
		this.image_names = image_names;
	}
	
}
