/* Stand-in for the Baidu map SDK's RoutePlanSearch (search service, not available here): plans driving routes as
 * the straight line between the two plan nodes (see DrivingRouteLine) and answers the listener later on the main
 * thread. A node without coordinates gives RESULT_NOT_FOUND. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

/** 路线规划检索。 */
public class RoutePlanSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		DrivingRouteLine line = null;
		if (option.from != null && option.from.getLocation() != null
				&& option.to != null && option.to.getLocation() != null) {
			line = new DrivingRouteLine(option.from.getLocation(), option.to.getLocation());
		}
		final DrivingRouteResult result = new DrivingRouteResult(line);
		return handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
	}

	/** Later answers are dropped. */
	public void destroy() {
		listener = null;
	}
}
