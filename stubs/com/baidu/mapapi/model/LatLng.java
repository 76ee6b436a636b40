/* Stand-in for the Baidu map SDK's LatLng (map model, not available here): a latitude/longitude pair in degrees,
 * with the same values scaled by 1e6. */
package com.baidu.mapapi.model;

/** 经纬度（度），latitudeE6/longitudeE6 为乘以 1e6 的值。 */
public class LatLng {
	public final double latitude;
	public final double longitude;
	public final double latitudeE6;
	public final double longitudeE6;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.latitudeE6 = latitude * 1e6;
		this.longitudeE6 = longitude * 1e6;
	}
}
