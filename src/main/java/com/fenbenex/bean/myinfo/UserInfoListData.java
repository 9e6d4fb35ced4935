/*
 * Response wrapper that adds an int index and lists of Collection, Essay and BarcodeInfo items
 * plus an authUrl string to BaseStruct. It declares no ignoreUnknown annotation of its own, and
 * each list is null when its key is absent.
 */
package com.fenbenex.bean.myinfo;

import com.fenbenex.bean.BarcodeInfo;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.Collection;

import java.util.ArrayList;

/**
 * Collection here is com.fenbenex.bean.Collection, not java.util.Collection.
 */
public class UserInfoListData extends BaseStruct {

	/**
	 * An int, so it reads as 0 when missing.
	 */
	private int index;

	private ArrayList<Collection> collections;

	/**
	 * Fully qualified as com.fenbenex.bean.Essay, the same type EssayStruct lists.
	 */
	private ArrayList<com.fenbenex.bean.Essay> essays;

	/**
	 * barcodeInfos and authUrl are camelCase names, so their JSON keys are camelCase too, unlike
	 * the snake_case keys of the other beans.
	 */
	private ArrayList<BarcodeInfo> barcodeInfos;

	private String authUrl;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public ArrayList<Collection> getCollections() {
		return collections;
	}

	public void setCollections(ArrayList<Collection> collections) {
		this.collections = collections;
	}

	public ArrayList<com.fenbenex.bean.Essay> getEssays() {
		return essays;
	}

	public void setEssays(ArrayList<com.fenbenex.bean.Essay> essays) {
		this.essays = essays;
	}

	public ArrayList<BarcodeInfo> getBarcodeInfos() {
		return barcodeInfos;
	}

	public void setBarcodeInfos(ArrayList<BarcodeInfo> barcodeInfos) {
		this.barcodeInfos = barcodeInfos;
	}

	public String getAuthUrl() {
		return authUrl;
	}

	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}

}
