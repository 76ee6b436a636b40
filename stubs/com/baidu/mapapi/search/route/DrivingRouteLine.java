/* Stand-in for the Baidu map SDK's DrivingRouteLine (search service, not available here): a driving route worked out
 * as the straight line between its two ends, its length by the haversine formula and its time at an assumed city
 * speed of 30 km/h. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/** 一条驾车路线：起点、终点、距离（米）与耗时（秒）。 */
public class DrivingRouteLine {
	private static final double EARTH_RADIUS_M = 6371000;
	/** 假定的市区车速，米/秒（30 千米/时） */
	private static final double CITY_SPEED_MPS = 30 / 3.6;

	private final LatLng starting;
	private final LatLng terminal;
	private final int distance;

	DrivingRouteLine(LatLng starting, LatLng terminal) {
		this.starting = starting;
		this.terminal = terminal;
		double dLat = Math.toRadians(terminal.latitude - starting.latitude);
		double dLng = Math.toRadians(terminal.longitude - starting.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(starting.latitude))
				* Math.cos(Math.toRadians(terminal.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		distance = (int) Math.round(2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h)));
	}

	public LatLng getStarting() {
		return starting;
	}

	public LatLng getTerminal() {
		return terminal;
	}

	/** 距离，米 */
	public int getDistance() {
		return distance;
	}
}
