/* Stand-in for the Baidu map SDK's TransitRouteResult (search service, not available here): the answer to a transit
 * route search, which RoutePlanSearch here does not offer, so none is made. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** 公交路线结果。 */
public class TransitRouteResult extends SearchResult {
}
