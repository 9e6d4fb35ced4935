/*
 * Request parameter bean with a single app_ver String, null until set.
 */
package com.fenbenex.bean.gen;

public class GetCollectionTypesPar extends BasePar {

	private String app_ver;

	public String getApp_ver() {
		return app_ver;
	}

	public void setApp_ver(String app_ver) {
		this.app_ver = app_ver;
	}

}
