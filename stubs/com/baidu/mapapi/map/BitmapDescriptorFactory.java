/*
 * Stand-in for Baidu's map SDK BitmapDescriptorFactory (the map is a renderer).
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
