/*
 * Request parameter bean with a token and a device ID, whose paging and sorting values
 * (request_type, sort_type, order_type, begin_index, page_num) are all Strings. It declares its
 * own deviceId field and overrides the inherited getter and setter so that both use that field.
 */
package com.fenbenex.bean.gen;

import com.fenbenex.MyApplication;

public class GetScanBarcodeListPar extends BasePar {
	private String token;
	private String request_type;
	private String sort_type;
	private String order_type;
	private String begin_index;
	private String page_num;
	/** 设备ID */
	private String deviceId = MyApplication.deviceId;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRequest_type() {
		return request_type;
	}

	public void setRequest_type(String request_type) {
		this.request_type = request_type;
	}

	public String getSort_type() {
		return sort_type;
	}

	public void setSort_type(String sort_type) {
		this.sort_type = sort_type;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getBegin_index() {
		return begin_index;
	}

	public void setBegin_index(String begin_index) {
		this.begin_index = begin_index;
	}

	public String getPage_num() {
		return page_num;
	}

	public void setPage_num(String page_num) {
		this.page_num = page_num;
	}

	/**
	 * The field copies MyApplication.deviceId when the object is constructed, so later changes to
	 * that static are not seen unless setDeviceId is called.
	 */
	@Override
	public String getDeviceId() {
		return deviceId;
	}

	@Override
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

}
