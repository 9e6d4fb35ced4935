/*
 * Stand-in for AMap's location LocationManagerProxy (the position is a device). The device's fix
 * (device.DeviceFix, GCJ-02 degrees) is handed to each listener on the main thread at once and then
 * every minTime milliseconds until removeUpdates. When the device has no fix, nothing is delivered.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import device.DeviceFix;

public class LocationManagerProxy {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> updates = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationUpdates(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable update = new Runnable() {
			@Override
			public void run() {
				AMapLocation location = readDeviceFix(provider);
				if (location != null) {
					listener.onLocationChanged(location);
				}
				if (updates.get(listener) == this) {
					handler.postDelayed(this, Math.max(minTime, 1000));
				}
			}
		};
		updates.put(listener, update);
		handler.post(update);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable update = updates.remove(listener);
		if (update != null) {
			handler.removeCallbacks(update);
		}
	}

	public void destory() {
		for (Runnable update : updates.values()) {
			handler.removeCallbacks(update);
		}
		updates.clear();
	}

	private static AMapLocation readDeviceFix(String provider) {
		DeviceFix fix = DeviceFix.read();
		if (fix == null) {
			return null;
		}
		AMapLocation location = new AMapLocation(provider, fix.province, fix.city, fix.district);
		location.setLatitude(fix.latitude);
		location.setLongitude(fix.longitude);
		location.setAccuracy(fix.radius);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
