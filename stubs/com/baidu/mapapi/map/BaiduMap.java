/* Stand-in for the Baidu map SDK's BaiduMap (a renderer, not available here): keeps the overlays added to it, until
 * they are removed or cleared, and the map status last set, telling the status listener of each change; keeps the
 * my-location layer's data, configuration and switch; projects through the map status over its MapView's size.
 * Nothing is drawn, so no marker is ever tapped. */
package com.baidu.mapapi.map;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** 地图控制器：保存覆盖物和地图状态，不绘制。 */
public class BaiduMap {
	/** 地图状态变化监听 */
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	/** 标注点击监听 */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus.Builder().build();
	private OnMapStatusChangeListener statusListener;
	private final View view;
	MyLocationData myLocationData;
	MyLocationConfiguration myLocationConfiguration;
	boolean myLocationEnabled;

	BaiduMap(View view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	/** As setMapStatus: there is no animation to show. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	/** No marker is drawn, so none is ever tapped: the listener is not kept. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	/** The my-location layer is kept, not drawn. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	/** Screen/LatLng conversion for the current status and the map view's present size. */
	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}
}
