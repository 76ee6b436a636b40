/* Stand-in for the Baidu map SDK's PlanNode (search service, not available here): a start or end point of a route
 * search. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/** 路线规划的起终点。 */
public class PlanNode {
	private final LatLng location;

	private PlanNode(LatLng location) {
		this.location = location;
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode(location);
	}

	public LatLng getLocation() {
		return location;
	}
}
