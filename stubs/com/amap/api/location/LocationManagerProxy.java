/*
 * Stand-in for AMap's location LocationManagerProxy (the position is a device). The device's fix
 * is read from the same system properties as the Baidu stand-in (fenbenex.location.lat, .lng,
 * .radius, .province, .city, .district; GCJ-02 degrees) and handed to each listener on the main
 * thread at once and then every minTime milliseconds until removeUpdates. A latitude or longitude
 * that is not a number means the device has no fix, and nothing is delivered.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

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
		AMapLocation location = new AMapLocation(provider,
				System.getProperty("fenbenex.location.province", "上海市"),
				System.getProperty("fenbenex.location.city", "上海市"),
				System.getProperty("fenbenex.location.district", "黄浦区"));
		try {
			location.setLatitude(Double.parseDouble(System.getProperty("fenbenex.location.lat", "31.2304")));
			location.setLongitude(Double.parseDouble(System.getProperty("fenbenex.location.lng", "121.4737")));
			location.setAccuracy(Float.parseFloat(System.getProperty("fenbenex.location.radius", "30")));
		} catch (NumberFormatException e) {
			return null;
		}
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
