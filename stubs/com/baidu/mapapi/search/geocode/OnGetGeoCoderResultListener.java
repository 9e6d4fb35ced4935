/*
 * Stand-in for Baidu's search SDK OnGetGeoCoderResultListener (the search servers are replaced by
 * PlaceData).
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
