/*
 * Bundles four response structs (ads, base info, collection types and discover items) into one
 * serializable object bound by Jackson, with unknown keys ignored. Because the fields are named
 * getAds and so on, the accessors read getGetAds and setGetAds. The JSON keys Jackson expects are
 * therefore getAds, getBaseInfo, getCollectionTypes and getDiscoverItems.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComplexDatas implements Serializable {
    private static final long serialVersionUID = 1L;
    private AdsStruct getAds;
    private BaseInfoStruct getBaseInfo;
    private CollectionTypesStruct getCollectionTypes;
    private DiscoverItemsStruct getDiscoverItems;

    public AdsStruct getGetAds() {
        return getAds;
    }

    public void setGetAds(AdsStruct getAds) {
        this.getAds = getAds;
    }


    public DiscoverItemsStruct getGetDiscoverItems() {
        return getDiscoverItems;
    }

    public void setGetDiscoverItems(DiscoverItemsStruct getDiscoverItems) {
        this.getDiscoverItems = getDiscoverItems;
    }

    public CollectionTypesStruct getGetCollectionTypes() {
        return getCollectionTypes;
    }

    public void setGetCollectionTypes(CollectionTypesStruct getCollectionTypes) {
        this.getCollectionTypes = getCollectionTypes;
    }

    public BaseInfoStruct getGetBaseInfo() {
        return getBaseInfo;
    }

    public void setGetBaseInfo(BaseInfoStruct getBaseInfo) {
        this.getBaseInfo = getBaseInfo;
    }

}
