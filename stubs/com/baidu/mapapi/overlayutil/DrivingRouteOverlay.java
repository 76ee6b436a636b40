/* Stand-in for the Baidu map SDK's DrivingRouteOverlay (map overlay helper, not available here): keeps a driving
 * route and puts it on a BaiduMap as its line plus start and end markers, with the icons subclasses choose. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.Arrays;

/** 驾车路线覆盖物。 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap map;
	private DrivingRouteLine route;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		map = baiduMap;
	}

	public void setData(DrivingRouteLine route) {
		this.route = route;
	}

	/** 起点图标；null 为默认。 */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** 终点图标；null 为默认。 */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	public void addToMap() {
		if (route == null) {
			return;
		}
		map.addOverlay(new PolylineOptions().points(Arrays.asList(route.getStarting(), route.getTerminal())));
		map.addOverlay(new MarkerOptions().position(route.getStarting()).icon(getStartMarker()));
		map.addOverlay(new MarkerOptions().position(route.getTerminal()).icon(getTerminalMarker()));
	}

	/** Centres the map between the route's ends. */
	public void zoomToSpan() {
		if (route == null) {
			return;
		}
		LatLng a = route.getStarting();
		LatLng b = route.getTerminal();
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(
				new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2)));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
