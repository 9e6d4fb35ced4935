/*
 * Stand-in for Baidu's map SDK BitmapDescriptor (the map is a renderer): an icon for the map.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
