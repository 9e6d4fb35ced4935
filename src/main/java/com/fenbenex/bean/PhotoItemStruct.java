package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoItemStruct extends BaseStruct {
	private ArrayList<Photo> photolist;

	public ArrayList<Photo> getPhotolist() {
		return photolist;
	}

	public void setPhotolist(ArrayList<Photo> photolist) {
		this.photolist = photolist;
	}
}
