/* Stand-in for the Baidu map SDK's OnGetRoutePlanResultListener (search service, not available here): receives
 * RoutePlanSearch's answers on the main thread. */
package com.baidu.mapapi.search.route;

/** 路线规划结果回调。 */
public interface OnGetRoutePlanResultListener {
	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetMassTransitRouteResult(MassTransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);

	void onGetIndoorRouteResult(IndoorRouteResult result);

	void onGetBikingRouteResult(BikingRouteResult result);
}
