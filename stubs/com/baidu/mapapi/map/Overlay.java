/* Stand-in for the Baidu map SDK's Overlay (a renderer, not available here): something added to a BaiduMap and kept
 * in its list until removed or cleared. */
package com.baidu.mapapi.map;

/** 地图上的覆盖物。 */
public abstract class Overlay {
	BaiduMap map;

	/** Takes this overlay off its map. */
	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map = null;
		}
	}
}
