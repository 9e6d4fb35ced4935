/*
 * Stand-in for AMap's location AMapLocationListener (the position is a device).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
