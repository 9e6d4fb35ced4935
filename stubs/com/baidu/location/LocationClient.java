/*
 * Stand-in for Baidu's location SDK LocationClient (the position is a device). The device's fix is
 * read from system properties at each delivery (GCJ-02 degrees; see below) and handed to the
 * registered listeners on the main thread: once on start and on each requestLocation, or every
 * scanSpan milliseconds when the option asks for 1000 or more, until stop. With coorType "bd09ll"
 * the fix is given in Baidu coordinates. Address fields are filled only when the option asks for
 * an address. A latitude or longitude that is not a number means the device has no fix: the
 * listeners get locType 62 and no position. A fix has locType 61. Both codes come from the SDK's
 * constants in d.
 *
 * Properties: fenbenex.location.lat, .lng, .radius, .province, .city, .district, .address.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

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
		double lat;
		double lng;
		float radius;
		try {
			lat = Double.parseDouble(System.getProperty("fenbenex.location.lat", "31.2304"));
			lng = Double.parseDouble(System.getProperty("fenbenex.location.lng", "121.4737"));
			radius = Float.parseFloat(System.getProperty("fenbenex.location.radius", "30"));
		} catch (NumberFormatException e) {
			return new BDLocation(A, 0, 0, 0, null, null, null, null);
		}
		if ("bd09ll".equals(option.coorType)) {
			double[] bd = gcj02ToBd09(lat, lng);
			lat = bd[0];
			lng = bd[1];
		}
		if (option.isNeedAddress || "all".equals(option.addrType)) {
			return new BDLocation(T, lat, lng, radius,
					System.getProperty("fenbenex.location.province", "上海市"),
					System.getProperty("fenbenex.location.city", "上海市"),
					System.getProperty("fenbenex.location.district", "黄浦区"),
					System.getProperty("fenbenex.location.address", "上海市黄浦区人民大道"));
		}
		return new BDLocation(T, lat, lng, radius, null, null, null, null);
	}

	// GCJ-02 to Baidu's BD-09 (the published conversion), as {latitude, longitude}.
	private static double[] gcj02ToBd09(double lat, double lng) {
		double xPi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}
}
