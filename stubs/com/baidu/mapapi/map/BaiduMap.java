/*
 * Stand-in for Baidu's map SDK BaiduMap (the map is a renderer): keeps the map's status and the
 * user's shown position. Each change of status, by the app or by the zoom controls, is reported to
 * the OnMapStatusChangeListener on the main thread (start, change, finish), as the map does once a
 * move has ended.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12, 0);
	private OnMapStatusChangeListener onMapStatusChangeListener;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;
	private boolean myLocationEnabled = false;

	BaiduMap() {
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		moveTo(update.applyTo(mapStatus));
	}

	// The stand-in draws nothing, so an animated move ends at once.
	public void animateMapStatus(MapStatusUpdate update) {
		moveTo(update.applyTo(mapStatus));
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		onMapStatusChangeListener = listener;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	private void moveTo(final MapStatus status) {
		final MapStatus from = mapStatus;
		mapStatus = status;
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnMapStatusChangeListener listener = onMapStatusChangeListener;
				if (listener != null) {
					listener.onMapStatusChangeStart(from);
					listener.onMapStatusChange(status);
					listener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	void destroy() {
		handler.removeCallbacksAndMessages(null);
		onMapStatusChangeListener = null;
	}

	public interface OnMapStatusChangeListener {

		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}
}
