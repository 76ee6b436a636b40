/*
 * Finds the city nearest a position by reading the bundled comma-separated city list and comparing
 * the distance to each city center. The search runs on the calling thread, and the answer goes to
 * a callback posted to the main thread. Also holds a concurrent map from city name to offline map
 * id.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.Context;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.common.Callback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 地图工具：随应用带的城市列表 raw/city，按位置找所在城市（中心最近的城市），离线地图的城市 id。
 */
public class MapUtil {

	/** 离线地图：城市名对应的离线包城市 id，搜到一次后记下 */
	public static final Map<String, Integer> cityIdName = new ConcurrentHashMap<String, Integer>();

	/** 位置：纬度、经度，均为百万分之一度的整数 */
	public static class GeoPoint {
		final int latitudeE6, longitudeE6;

		public GeoPoint(int latitudeE6, int longitudeE6) {
			this.latitudeE6 = latitudeE6;
			this.longitudeE6 = longitudeE6;
		}
	}

	/**
	 * 找 point 所在的城市，即城市列表中中心离它最近的一座；在主线程回调 callback.handle，参数为
	 * Object[] {省份, 城市名}，列表为空时为 null。type、id 是调用方的请求标记，查找不用。
	 */
	public static void getCityByLocation(int type, long id, GeoPoint point, Callback<Object> callback) {
		String[] nearest = null;
		double min = Double.MAX_VALUE;
		// The whole raw file is read again on every call.
		for (String[] city : readCities(TaxiApp.getInstance())) {
			// Columns 4 and 3 are longitude and latitude, passed in the same
			// longitude-then-latitude order as the point.
			double d = Util.getBaiduMapsDistance(point.longitudeE6, point.latitudeE6,
					Integer.parseInt(city[4]), Integer.parseInt(city[3]));
			if (d < min) {
				min = d;
				nearest = city;
			}
		}
		// Posted through AsyncUtil.handle, so the callback runs after the current main-thread
		// work, even when called from the main thread.
		AsyncUtil.handle(callback, nearest == null ? null : new Object[] { nearest[1], nearest[2] });
	}

	/** 读城市列表 raw/city，每行拆为 id,省,城市名,纬度,经度,简称,类型（经纬度为乘以 1e6 的整数） */
	public static List<String[]> readCities(Context context) {
		List<String[]> cities = new ArrayList<String[]>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.city), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] infos = line.trim().split(",");
				// Lines with fewer than five fields are skipped, so blank lines drop out; extra
				// fields stay in the array.
				if (infos.length >= 5) {
					cities.add(infos);
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cities;
	}
}
