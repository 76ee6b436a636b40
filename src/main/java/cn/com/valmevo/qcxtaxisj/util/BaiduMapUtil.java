/*
 * Holds map icons as static descriptors, created once when the class is first used and shared by
 * every map. MarkerPoint combines a point with one of these icons into a marker.
 */
package cn.com.valmevo.qcxtaxisj.util;

import cn.com.valmevo.qcxtaxisj.R;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * 订单地图共用的图标（起点、终点、各车型、乘客）和标注点
 */
public class BaiduMapUtil {

	/**
	 * The fields are made in declaration order during class initialization, so a failure in any
	 * one fails the whole class.
	 */
	public static final BitmapDescriptor start = BitmapDescriptorFactory.fromResource(R.mipmap.track_map_start);
	public static final BitmapDescriptor end = BitmapDescriptorFactory.fromResource(R.mipmap.track_map_end);
	public static final BitmapDescriptor che = BitmapDescriptorFactory.fromResource(R.mipmap.track_map2_che);
	public static final BitmapDescriptor che1 = BitmapDescriptorFactory.fromResource(R.mipmap.track_map2_che);
	public static final BitmapDescriptor che2 = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car2_map);
	public static final BitmapDescriptor che3 = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car4_map);
	public static final BitmapDescriptor che4 = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car3_map);
	public static final BitmapDescriptor man1 = BitmapDescriptorFactory.fromResource(R.mipmap.man_11);

	/** 位于 point、以 icon 为图标的标注点 */
	public static OverlayOptions MarkerPoint(LatLng point, BitmapDescriptor icon) {
		// zIndex 0 puts the marker on the base layer; markers given a higher zIndex are drawn
		// above it.
		return new MarkerOptions().position(point).icon(icon).zIndex(0);
	}
}
