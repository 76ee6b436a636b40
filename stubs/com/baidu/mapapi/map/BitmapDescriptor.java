/* Stand-in for the Baidu map SDK's BitmapDescriptor (a renderer, not available here): names the drawable a marker
 * would be drawn with. Nothing is drawn, so the image is never loaded. */
package com.baidu.mapapi.map;

/** 覆盖物图标：只记资源 id。 */
public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
