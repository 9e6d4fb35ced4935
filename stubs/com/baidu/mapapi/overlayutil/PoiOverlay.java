/*
 * Stand-in for the PoiOverlay of Baidu's map demo code (the map is a renderer): the POIs of a
 * search result as an overlay of the map. The stand-in map draws no overlays.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.poi.PoiResult;

public class PoiOverlay {

	private final BaiduMap baiduMap;
	private PoiResult poiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	/** Called with the index of a tapped POI; true if the tap is consumed. */
	public boolean onPoiClick(int index) {
		return false;
	}
}
