/* Stand-in for the Baidu map SDK's LatLng (map model, not available here): a latitude/longitude pair in degrees. */
package com.baidu.mapapi.model;

/** 经纬度（度）。 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
