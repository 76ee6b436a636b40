/* Stand-in for the Baidu map SDK's MyLocationConfiguration (a renderer, not available here): how the my-location
 * layer would be drawn (mode, whether to show the heading, a custom icon or null for the default one). */
package com.baidu.mapapi.map;

/** 定位图层的显示方式。 */
public class MyLocationConfiguration {
	/** 定位图层模式 */
	public enum LocationMode {
		/** 普通模式：只显示位置，地图不跟随 */
		NORMAL
	}

	final LocationMode mode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.mode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
