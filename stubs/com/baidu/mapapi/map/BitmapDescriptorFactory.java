/* Stand-in for the Baidu map SDK's BitmapDescriptorFactory (a renderer, not available here): makes the
 * BitmapDescriptor for a drawable resource. */
package com.baidu.mapapi.map;

/** 由资源 id 得到图标描述。 */
public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
