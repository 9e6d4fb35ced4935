/*
 * Batched response bean extending BaseStruct that holds three nested list results: an EssayStruct,
 * a BarcodeInfoStruct and a ColsStruct. Each arrives under a key spelled like its field, so
 * renaming a field's accessors changes which JSON key is read; an absent key leaves its field
 * null.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MultiUserListDataStruct extends BaseStruct {
    private EssayStruct get_user_essaylist;
    private BarcodeInfoStruct getScanBarcodeList;
    private ColsStruct getCollectionsByUser;

    public EssayStruct getGet_user_essaylist() {
        return get_user_essaylist;
    }

    public void setGet_user_essaylist(EssayStruct get_user_essaylist) {
        this.get_user_essaylist = get_user_essaylist;
    }

    public BarcodeInfoStruct getGetScanBarcodeList() {
        return getScanBarcodeList;
    }

    public void setGetScanBarcodeList(BarcodeInfoStruct getScanBarcodeList) {
        this.getScanBarcodeList = getScanBarcodeList;
    }

    public ColsStruct getGetCollectionsByUser() {
        return getCollectionsByUser;
    }

    public void setGetCollectionsByUser(ColsStruct getCollectionsByUser) {
        this.getCollectionsByUser = getCollectionsByUser;
    }

}
