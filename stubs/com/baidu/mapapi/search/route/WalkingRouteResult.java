/* Stand-in for the Baidu map SDK's WalkingRouteResult (search service, not available here): the answer to a walking
 * route search, which RoutePlanSearch here does not offer, so none is made. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** 步行路线结果。 */
public class WalkingRouteResult extends SearchResult {
}
