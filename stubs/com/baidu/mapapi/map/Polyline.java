/* Stand-in for the Baidu map SDK's Polyline (a renderer, not available here): a line kept on a BaiduMap, with the
 * points it was added with. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** 地图上的折线。 */
public final class Polyline extends Overlay {
	private final PolylineOptions options;

	Polyline(PolylineOptions options) {
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.points;
	}
}
