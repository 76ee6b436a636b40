/* Stand-in for the Baidu map SDK's ReverseGeoCodeOption (search service, not available here): the point to
 * reverse-geocode. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** 逆地理编码参数。 */
public class ReverseGeoCodeOption {
	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
