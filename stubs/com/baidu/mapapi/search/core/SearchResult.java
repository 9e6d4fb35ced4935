/*
 * Stand-in for Baidu's search SDK SearchResult (the search servers are replaced by PlaceData): the
 * base of all search results.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
