/* Stand-in for the Baidu map SDK's MapView (a renderer, not available here): a plain, empty FrameLayout that owns the
 * BaiduMap its callers draw on. It shows no tiles and no controls. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** 地图视图：空白的 FrameLayout，持有一个 BaiduMap。 */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** No custom map style is drawn. */
	public static void setMapCustomEnable(boolean enable) {
	}

	/** No scale bar is drawn. */
	public void showScaleControl(boolean show) {
	}

	/** No zoom buttons are drawn. */
	public void showZoomControls(boolean show) {
	}

	public void setZoomControlsPosition(Point position) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/** The map drops its overlays. */
	public void onDestroy() {
		map.clear();
	}
}
