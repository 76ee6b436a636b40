/* Stand-in for the Baidu map SDK's DrivingRouteResult (search service, not available here): the answer to a driving
 * route search, with the one straight-line route RoutePlanSearch works out, or an error and no route. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** 驾车路线结果。 */
public class DrivingRouteResult extends SearchResult {
	private final List<DrivingRouteLine> routeLines = new ArrayList<DrivingRouteLine>();

	DrivingRouteResult(DrivingRouteLine line) {
		if (line == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		} else {
			routeLines.add(line);
		}
	}

	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}
}
