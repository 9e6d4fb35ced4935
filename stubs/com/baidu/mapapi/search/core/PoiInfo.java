/*
 * Stand-in for Baidu's search SDK PoiInfo (the search servers are replaced by PlaceData): one place
 * found, with its point in Baidu coordinates.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String uid;
	public String name;
	public String address;
	public String city;
	public LatLng location;
	public boolean hasCaterDetails;
}
