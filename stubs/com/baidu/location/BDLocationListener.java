/*
 * Stand-in for Baidu's location SDK BDLocationListener (the position is a device): receives the
 * fixes a LocationClient delivers.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
