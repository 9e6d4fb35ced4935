/*
 * Stand-in for Baidu's search SDK ReverseGeoCodeOption (the search servers are replaced by
 * PlaceData).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
