package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WebMessage {
	private WebPara para;
	private int type;

	public WebPara getPara() {
		return para;
	}

	public void setPara(WebPara para) {
		this.para = para;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
