/*
 * Stand-in for Baidu's search SDK PoiSearch (the search server is replaced by PlaceData): nearby
 * places by keyword, nearest first, a page at a time, and a place's details by uid. Answers reach
 * the listener on the main thread. No place at all gives RESULT_NOT_FOUND; a page past the last
 * gives an empty list.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(final PoiNearbySearchOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<PlaceData.Place> found = PlaceData.search(option.keyword, null, option.location,
						option.radius);
				PoiResult result;
				if (found.isEmpty()) {
					result = new PoiResult(null, SearchResult.ERRORNO.RESULT_NOT_FOUND);
				} else {
					List<PoiInfo> page = new ArrayList<PoiInfo>();
					int from = option.pageNum * option.pageCapacity;
					for (int i = from; i < found.size() && i < from + option.pageCapacity; i++) {
						page.add(found.get(i).toPoiInfo());
					}
					result = new PoiResult(page, SearchResult.ERRORNO.NO_ERROR);
				}
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public boolean searchPoiDetail(final PoiDetailSearchOption option) {
		if (option == null || option.poiUid == null) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				PoiDetailResult result = new PoiDetailResult(PlaceData.findByUid(option.poiUid) == null
						? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR);
				if (listener != null) {
					listener.onGetPoiDetailResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
