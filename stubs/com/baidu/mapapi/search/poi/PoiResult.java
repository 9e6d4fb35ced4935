/*
 * Stand-in for Baidu's search SDK PoiResult (the search server is replaced by PlaceData): one page
 * of places found.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	private List<PoiInfo> allPoi;

	PoiResult(List<PoiInfo> allPoi, ERRORNO error) {
		this.allPoi = allPoi;
		this.error = error;
	}

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
