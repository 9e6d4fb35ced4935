/*
 * Extends BaseStruct with the same four sub-structs as ComplexDatas, placed at the top level. It
 * also holds a nested ComplexDatas under the capitalised key ComplexDatas, so a response can carry
 * the parts either directly or wrapped one level down. Unknown keys are ignored, and any absent
 * part stays null.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComplexDatasStruct extends BaseStruct {
	/**
	 * The annotation keeps the key capitalised as ComplexDatas; Jackson would otherwise derive
	 * complexDatas from the getter.
	 */
	@JsonProperty("ComplexDatas")
	private ComplexDatas ComplexDatas;
	//ADS
    private AdsStruct getAds;

    private BaseInfoStruct getBaseInfo;
    
    private DiscoverItemsStruct getDiscoverItems;
    
    private CollectionTypesStruct getCollectionTypes;
    
    
    public com.fenbenex.bean.ComplexDatas getComplexDatas() {
		return ComplexDatas;
	}

	public void setComplexDatas(com.fenbenex.bean.ComplexDatas complexDatas) {
		ComplexDatas = complexDatas;
	}

	public BaseInfoStruct getGetBaseInfo() {
		return getBaseInfo;
	}

	public void setGetBaseInfo(BaseInfoStruct getBaseInfo) {
		this.getBaseInfo = getBaseInfo;
	}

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
    
	

}
