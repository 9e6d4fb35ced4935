/*
 * Batched response bean extending BaseStruct that nests three separately parsed results, a
 * PhotoItemStruct, an ItemsStruct and a ColsStruct, each under a JSON key spelled exactly like its
 * field.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.myinfo.ItemsStruct;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MultiUserInfoDetailStruct extends BaseStruct {
    private PhotoItemStruct get_user_photolist;
    private ItemsStruct getFavoriteElements;
    private ColsStruct getCollectionsByUser;

    /**
     * Jackson strips the get prefix from the accessor name, so this pair binds to
     * get_user_photolist and getGetFavoriteElements binds to getFavoriteElements.
     */
    public PhotoItemStruct getGet_user_photolist() {
        return get_user_photolist;
    }

    public void setGet_user_photolist(PhotoItemStruct get_user_photolist) {
        this.get_user_photolist = get_user_photolist;
    }

    public ItemsStruct getGetFavoriteElements() {
        return getFavoriteElements;
    }

    public void setGetFavoriteElements(ItemsStruct getFavoriteElements) {
        this.getFavoriteElements = getFavoriteElements;
    }

    public ColsStruct getGetCollectionsByUser() {
        return getCollectionsByUser;
    }

    public void setGetCollectionsByUser(ColsStruct getCollectionsByUser) {
        this.getCollectionsByUser = getCollectionsByUser;
    }

}
