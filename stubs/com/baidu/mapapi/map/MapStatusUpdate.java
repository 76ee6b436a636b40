/* Stand-in for the Baidu map SDK's MapStatusUpdate (a renderer, not available here): a change of map status, either
 * a whole new status or a new centre that keeps the zoom. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 地图状态的变更。 */
public final class MapStatusUpdate {
	private final MapStatus status;
	private final LatLng target;

	MapStatusUpdate(MapStatus status, LatLng target) {
		this.status = status;
		this.target = target;
	}

	MapStatus applyTo(MapStatus current) {
		return status != null ? status : new MapStatus(target, current.zoom);
	}
}
