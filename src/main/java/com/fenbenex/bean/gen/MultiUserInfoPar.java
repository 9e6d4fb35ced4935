/*
 * Composite request parameter that bundles a GetUserInfoPar and a GetUserCountPar into one object;
 * either may be null until set.
 */
package com.fenbenex.bean.gen;

public class MultiUserInfoPar extends BasePar {

	private GetUserInfoPar get_user_info;

	private GetUserCountPar get_user_count;

	public GetUserInfoPar getGet_user_info() {
		return get_user_info;
	}

	public void setGet_user_info(GetUserInfoPar get_user_info) {
		this.get_user_info = get_user_info;
	}

	public GetUserCountPar getGet_user_count() {
		return get_user_count;
	}

	public void setGet_user_count(GetUserCountPar get_user_count) {
		this.get_user_count = get_user_count;
	}

}
