/*
 * Stand-in for Baidu's search SDK ReverseGeoCodeResult (the search servers are replaced by
 * PlaceData): the address of a point, its city and the places around it.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	private String address;
	private AddressComponent addressDetail;
	private List<PoiInfo> poiList;

	ReverseGeoCodeResult(String address, AddressComponent addressDetail, List<PoiInfo> poiList) {
		this.address = address;
		this.addressDetail = addressDetail;
		this.poiList = poiList;
		error = addressDetail == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
	}
}
