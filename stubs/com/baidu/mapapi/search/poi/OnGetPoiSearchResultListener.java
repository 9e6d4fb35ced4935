/*
 * Stand-in for Baidu's search SDK OnGetPoiSearchResultListener (the search server is replaced by
 * PlaceData).
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
