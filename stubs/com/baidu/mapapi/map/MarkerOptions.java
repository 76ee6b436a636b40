/* Stand-in for the Baidu map SDK's MarkerOptions (a renderer, not available here): position, icon and placement of a
 * marker, kept for the Marker that BaiduMap.addOverlay makes. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 标注点选项。 */
public final class MarkerOptions extends OverlayOptions {
	LatLng position;
	BitmapDescriptor icon;
	float rotate;
	boolean flat;
	boolean perspective;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** 逆时针旋转角度 */
	public MarkerOptions rotate(float rotate) {
		this.rotate = rotate;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		this.flat = flat;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(this);
	}
}
