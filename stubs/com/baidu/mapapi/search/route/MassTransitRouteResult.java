/* Stand-in for the Baidu map SDK's MassTransitRouteResult (search service, not available here): the answer to an intercity
 * route search, which RoutePlanSearch here does not offer, so none is made. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** 跨城公交路线结果。 */
public class MassTransitRouteResult extends SearchResult {
}
