/*
 * Composite request parameter with its own app_ver plus four nested beans: GetAdsPar,
 * GetDiscoverItemsPar, GetCollectionTypesPar and GetBaseInfoPar. Each nested bean is null until
 * its setter is called, and nothing here fills one from another.
 */
package com.fenbenex.bean.gen;

public class getComplexDatasPar extends BasePar {
	/**
	 * This app_ver is separate from the one in GetCollectionTypesPar; setting one does not fill
	 * the other.
	 */
	private String app_ver;

	private GetAdsPar getAds;

	private GetDiscoverItemsPar getDiscoverItems;

	private GetCollectionTypesPar getCollectionTypes;

	private GetBaseInfoPar getBaseInfo;

	public String getApp_ver() {
		return app_ver;
	}

	public void setApp_ver(String app_ver) {
		this.app_ver = app_ver;
	}

	public GetAdsPar getGetAds() {
		return getAds;
	}

	public void setGetAds(GetAdsPar getAds) {
		this.getAds = getAds;
	}

	public GetDiscoverItemsPar getGetDiscoverItems() {
		return getDiscoverItems;
	}

	public void setGetDiscoverItems(GetDiscoverItemsPar getDiscoverItems) {
		this.getDiscoverItems = getDiscoverItems;
	}

	public GetCollectionTypesPar getGetCollectionTypes() {
		return getCollectionTypes;
	}

	public void setGetCollectionTypes(GetCollectionTypesPar getCollectionTypes) {
		this.getCollectionTypes = getCollectionTypes;
	}

	public GetBaseInfoPar getGetBaseInfo() {
		return getBaseInfo;
	}

	public void setGetBaseInfo(GetBaseInfoPar getBaseInfo) {
		this.getBaseInfo = getBaseInfo;
	}

}
