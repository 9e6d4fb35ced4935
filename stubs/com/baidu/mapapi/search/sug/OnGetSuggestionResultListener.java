/*
 * Stand-in for Baidu's search SDK OnGetSuggestionResultListener (the search server is replaced by
 * PlaceData).
 */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
