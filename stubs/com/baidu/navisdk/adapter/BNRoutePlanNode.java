/* Stand-in for the Baidu navigation SDK's BNRoutePlanNode (navigation engine, not available here): a start or end
 * point handed to BaiduNaviManager, serialisable so it can ride in an Intent to the guide screen. */
package com.baidu.navisdk.adapter;

import java.io.Serializable;

/** 导航路线的节点；注意构造参数经度在前。 */
public class BNRoutePlanNode implements Serializable {
	/** 坐标系 */
	public enum CoordinateType {
		GCJ02,
		BD09_MC
	}

	private final double longitude;
	private final double latitude;
	private final String name;
	private final String description;
	private final CoordinateType coordinateType;

	public BNRoutePlanNode(double longitude, double latitude, String name, String description,
			CoordinateType coordinateType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.description = description;
		this.coordinateType = coordinateType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}
}
