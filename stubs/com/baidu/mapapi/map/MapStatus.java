/* Stand-in for the Baidu map SDK's MapStatus (a renderer, not available here): the centre and zoom level of a map. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 地图状态：中心点与缩放级别。 */
public final class MapStatus {
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng target;
		/** The SDK's default level, about a city across. */
		private float zoom = 12f;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}
