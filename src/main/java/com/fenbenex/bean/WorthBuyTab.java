/*
 * Serializable Jackson holder for one tab's id, name, colours and script or link action, as sent
 * by the server. Values are stored exactly as received: the colour strings are not parsed and an
 * empty js_func gets no special handling here. Drawing the tab, and choosing between calling the
 * script and opening open_url, is left to callers.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorthBuyTab implements Serializable {
	private static final long serialVersionUID = 1L;

	/***
	 * h_id : uint32 对应的栏目id name_color : string 16进制颜色 字体 name_color_sel :
	 * string 16进制颜色 字体选中时颜色 js_func : string javascript函数名，为空时直接刷新 open_url :
	 * string 跳转链接
	 */
	private int h_id;
	private String name_color;
	private String name_color_sel;
	private String js_func;
	private String open_url;
	private String name;
	/**
	 * This is an int flag rather than a boolean. Any value is kept, and what it means is decided
	 * by the code that reads it.
	 */
	private int js_use_other_node;

	public int getH_id() {
		return h_id;
	}

	public void setH_id(int h_id) {
		this.h_id = h_id;
	}

	public String getName_color() {
		return name_color;
	}

	public void setName_color(String name_color) {
		this.name_color = name_color;
	}

	public String getName_color_sel() {
		return name_color_sel;
	}

	public void setName_color_sel(String name_color_sel) {
		this.name_color_sel = name_color_sel;
	}

	public String getJs_func() {
		return js_func;
	}

	public void setJs_func(String js_func) {
		this.js_func = js_func;
	}

	public String getOpen_url() {
		return open_url;
	}

	public void setOpen_url(String open_url) {
		this.open_url = open_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getJs_use_other_node() {
		return js_use_other_node;
	}

	public void setJs_use_other_node(int js_use_other_node) {
		this.js_use_other_node = js_use_other_node;
	}

}
