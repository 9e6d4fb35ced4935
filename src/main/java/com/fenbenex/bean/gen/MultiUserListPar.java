/*
 * Composite request parameter that bundles three list-query beans: a GetUserEssaylistPar, a
 * GetScanBarcodeListPar and a GetCollectionsByUserPar.
 */
package com.fenbenex.bean.gen;

public class MultiUserListPar extends BasePar {

	private GetUserEssaylistPar get_user_essaylist;

	/**
	 * The barcode sub-bean captures the device ID when it is built, not when it is placed here;
	 * each slot stays null until set.
	 */
	private GetScanBarcodeListPar getScanBarcodeList;

	private GetCollectionsByUserPar getCollectionsByUser;

	public GetUserEssaylistPar getGet_user_essaylist() {
		return get_user_essaylist;
	}

	public void setGet_user_essaylist(GetUserEssaylistPar get_user_essaylist) {
		this.get_user_essaylist = get_user_essaylist;
	}

	public GetScanBarcodeListPar getGetScanBarcodeList() {
		return getScanBarcodeList;
	}

	public void setGetScanBarcodeList(GetScanBarcodeListPar getScanBarcodeList) {
		this.getScanBarcodeList = getScanBarcodeList;
	}

	public GetCollectionsByUserPar getGetCollectionsByUser() {
		return getCollectionsByUser;
	}

	public void setGetCollectionsByUser(
			GetCollectionsByUserPar getCollectionsByUser) {
		this.getCollectionsByUser = getCollectionsByUser;
	}

}
