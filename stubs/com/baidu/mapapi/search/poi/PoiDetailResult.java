/*
 * Stand-in for Baidu's search SDK PoiDetailResult (the search server is replaced by PlaceData).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	PoiDetailResult(ERRORNO error) {
		this.error = error;
	}
}
