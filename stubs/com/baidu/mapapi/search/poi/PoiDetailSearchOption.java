/*
 * Stand-in for Baidu's search SDK PoiDetailSearchOption (the search server is replaced by
 * PlaceData).
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {

	String poiUid;

	public PoiDetailSearchOption poiUid(String poiUid) {
		this.poiUid = poiUid;
		return this;
	}
}
