/* Stand-in for the Baidu map SDK's Projection (a renderer, not available here): converts between map view pixels
 * and LatLng by a plain linear projection: the map status centre sits at the middle of the view, and a pixel spans
 * 2^(18 - zoom) metres (111319.49 m to a degree) on both axes, with y growing southwards. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** 屏幕坐标与经纬度的换算（以地图中心为原点的线性投影）。 */
public class Projection {
	private static final double METRES_PER_DEGREE = 111319.49;

	private final LatLng centre;
	private final int centreX;
	private final int centreY;
	/** pixels per degree */
	private final double scale;

	Projection(MapStatus status, int width, int height) {
		centre = status.target;
		centreX = width / 2;
		centreY = height / 2;
		scale = METRES_PER_DEGREE / Math.pow(2, 18 - status.zoom);
	}

	public Point toScreenLocation(LatLng point) {
		return new Point((int) Math.round(centreX + (point.longitude - centre.longitude) * scale),
				(int) Math.round(centreY - (point.latitude - centre.latitude) * scale));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(centre.latitude - (point.y - centreY) / scale,
				centre.longitude + (point.x - centreX) / scale);
	}
}
