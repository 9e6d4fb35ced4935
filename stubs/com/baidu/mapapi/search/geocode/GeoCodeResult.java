/*
 * Stand-in for Baidu's search SDK GeoCodeResult (the search servers are replaced by PlaceData):
 * the point an address lies at.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private LatLng location;

	GeoCodeResult(LatLng location) {
		this.location = location;
		error = location == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public LatLng getLocation() {
		return location;
	}
}
