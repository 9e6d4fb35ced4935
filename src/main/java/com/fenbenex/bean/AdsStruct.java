package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdsStruct extends BaseStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<Adver> ads;

	public ArrayList<Adver> getAds() {
		return ads;
	}

	public void setAds(ArrayList<Adver> ads) {
		this.ads = ads;
	}
}
