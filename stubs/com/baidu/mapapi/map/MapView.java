/*
 * Stand-in for Baidu's map SDK MapView (the map is a renderer): a plain view that holds the map's
 * controller (BaiduMap) and its zoom controls, and draws no map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {

	private final BaiduMap baiduMap = new BaiduMap();

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundColor(Color.rgb(0xe8, 0xe4, 0xdc));
		ZoomControls zoomControls = new ZoomControls(getContext());
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomBy(1);
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomBy(-1);
			}
		});
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	private void zoomBy(float amount) {
		MapStatus status = baiduMap.getMapStatus();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.target(status.target).zoom(status.zoom + amount).overlook(status.overlook).build()));
	}

	public BaiduMap getMap() {
		return baiduMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		baiduMap.destroy();
	}
}
