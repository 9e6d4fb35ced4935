package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Adver implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ad_image;
	private String ad_info;

	public String getAd_image() {
		return ad_image;
	}

	public void setAd_image(String ad_image) {
		this.ad_image = ad_image;
	}

	public String getAd_info() {
		return ad_info;
	}

	public void setAd_info(String ad_info) {
		this.ad_info = ad_info;
	}
}
