/* Stand-in for the Baidu map SDK's Marker (a renderer, not available here): a marker kept on a BaiduMap, with the
 * position and icon it was added with. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 地图上的标注点。 */
public final class Marker extends Overlay {
	private final MarkerOptions options;

	Marker(MarkerOptions options) {
		this.options = options;
	}
}
