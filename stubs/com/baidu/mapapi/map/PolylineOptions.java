/* Stand-in for the Baidu map SDK's PolylineOptions (a renderer, not available here): points, colour and width of a
 * line, kept for the Polyline that BaiduMap.addOverlay makes. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** 折线选项。 */
public final class PolylineOptions extends OverlayOptions {
	List<LatLng> points;
	int color;
	int width;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** 线宽，像素 */
	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polyline(this);
	}
}
