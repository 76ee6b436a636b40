/* Stand-in for the Baidu map SDK's BikingRouteResult (search service, not available here): the answer to a biking
 * route search, which RoutePlanSearch here does not offer, so none is made. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** 骑行路线结果。 */
public class BikingRouteResult extends SearchResult {
}
