/* Stand-in for the Baidu map SDK's IndoorRouteResult (search service, not available here): the answer to an indoor
 * route search, which RoutePlanSearch here does not offer, so none is made. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** 室内路线结果。 */
public class IndoorRouteResult extends SearchResult {
}
