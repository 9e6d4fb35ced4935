package com.fenbenex.bean.gear;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.BaseStruct;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Android2GearData extends BaseStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	private String m_detail;
	private String name;
	private String p_data;
	private String p_height;
	private String p_id;
	private String p_width;
	private String result;
	private int u_id;
	// the nearby people of friend_nearby (get_minidata=1), handed on to the watch
	private GearNearbyDataList data_list;

	public String getM_detail() {
		return m_detail;
	}

	public void setM_detail(String m_detail) {
		this.m_detail = m_detail;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getP_data() {
		return p_data;
	}

	public void setP_data(String p_data) {
		this.p_data = p_data;
	}

	public String getP_height() {
		return p_height;
	}

	public void setP_height(String p_height) {
		this.p_height = p_height;
	}

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getP_width() {
		return p_width;
	}

	public void setP_width(String p_width) {
		this.p_width = p_width;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getU_id() {
		return u_id;
	}

	public void setU_id(int u_id) {
		this.u_id = u_id;
	}

	public GearNearbyDataList getData_list() {
		return data_list;
	}

	public void setData_list(GearNearbyDataList data_list) {
		this.data_list = data_list;
	}
}
