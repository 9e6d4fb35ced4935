/*
 * Stand-in for Baidu's map SDK MapStatusUpdate (the map is a renderer): a change of MapStatus.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	private final MapStatus status;
	private final LatLng target;

	MapStatusUpdate(MapStatus status, LatLng target) {
		this.status = status;
		this.target = target;
	}

	// A status without a target keeps the current one; a new point keeps zoom and overlook.
	MapStatus applyTo(MapStatus current) {
		if (status != null) {
			return new MapStatus(status.target != null ? status.target : current.target, status.zoom,
					status.overlook);
		}
		return new MapStatus(target, current.zoom, current.overlook);
	}
}
