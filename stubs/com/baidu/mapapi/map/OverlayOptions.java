/* Stand-in for the Baidu map SDK's OverlayOptions (a renderer, not available here): the settings BaiduMap.addOverlay
 * turns into an Overlay. */
package com.baidu.mapapi.map;

/** 覆盖物选项的基类。 */
public abstract class OverlayOptions {
	int zIndex;

	abstract Overlay newOverlay();
}
