/* Stand-in for the Baidu map SDK's DrivingRoutePlanOption (search service, not available here): the start and end
 * of a driving route search. */
package com.baidu.mapapi.search.route;

/** 驾车路线规划参数。 */
public class DrivingRoutePlanOption {
	PlanNode from;
	PlanNode to;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
