/*
 * Stand-in for Baidu's search SDK SuggestionResult (the search server is replaced by PlaceData).
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

	private List<SuggestionInfo> allSuggestions;

	SuggestionResult(List<SuggestionInfo> allSuggestions) {
		this.allSuggestions = allSuggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return allSuggestions;
	}

	public static class SuggestionInfo {
		public String key;
	}
}
