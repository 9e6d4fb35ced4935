/*
 * Stand-in for Baidu's location SDK LocationClient (the position is a device). The device's fix
 * (device.DeviceFix, GCJ-02 degrees) is read at each delivery and handed to the registered listeners
 * on the main thread: once on start and on each requestLocation, or every scanSpan milliseconds when
 * the option asks for 1000 or more, until stop. With coorType "bd09ll" the fix is given in Baidu
 * coordinates. Address fields are filled only when the option asks for an address. When the device
 * has no fix the listeners get locType 62 and, as the SDK gives them, coordinates of Double.MIN_VALUE.
 * A fix has locType 61. Both codes come from the SDK's constants in d.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;

import device.DeviceFix;

public final class LocationClient implements d {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readDeviceFix();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(deliver);
		}
	}

	public void requestLocation() {
		if (started && option.scanSpan < 1000) {
			handler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private BDLocation readDeviceFix() {
		DeviceFix fix = DeviceFix.read();
		if (fix == null) {
			return new BDLocation(A, Double.MIN_VALUE, Double.MIN_VALUE, 0, null, null, null, null);
		}
		double lat = fix.latitude;
		double lng = fix.longitude;
		if ("bd09ll".equals(option.coorType)) {
			LatLng bd = PlaceData.gcj02ToBd09(lat, lng);
			lat = bd.latitude;
			lng = bd.longitude;
		}
		if (option.isNeedAddress || "all".equals(option.addrType)) {
			return new BDLocation(T, lat, lng, fix.radius, fix.province, fix.city, fix.district, fix.address);
		}
		return new BDLocation(T, lat, lng, fix.radius, null, null, null, null);
	}
}
