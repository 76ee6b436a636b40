/* Stand-in for the Baidu map SDK's MapStatusUpdateFactory (a renderer, not available here): makes MapStatusUpdates. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 生成地图状态变更。 */
public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, null);
	}

	/** Moves the centre to the point and keeps the zoom. */
	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(null, target);
	}
}
