/*
 * Stand-in for JPush's internal LocationCache (the push service is not rebuilt): the last network
 * fix of the device as "latitude,longitude", for WifiLocator.
 */
package cn.jpush.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

class LocationCache implements LocationListener {

	private final LocationManager locationManager;
	private String location = "";
	private long updateTime = 0;

	LocationCache(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	String getLocation() {
		return location;
	}

	long getUpdateTime() {
		return updateTime;
	}

	boolean isProviderEnabled() {
		return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	void requestUpdates() {
		try {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000L, 0f, this,
					Looper.getMainLooper());
		} catch (SecurityException e) {
			// without the permission nothing is cached
		}
	}

	void removeUpdates() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location fix) {
		location = fix.getLatitude() + "," + fix.getLongitude();
		updateTime = System.currentTimeMillis();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
