/* Stand-in for the Baidu map SDK's MKOfflineMap (offline map packages for the renderer, not available here): finds
 * cities in the app's bundled city list (res/raw/city, "id,province,name,latE6,lngE6,...", read through the context
 * SDKInitializer recorded) and keeps which cities are set downloading; no map data is fetched. */
package com.baidu.mapapi.map.offline;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** 离线地图管理。 */
public class MKOfflineMap {
	private final Set<Integer> downloading = new HashSet<Integer>();

	/** Cities whose name is cityName; null when the list cannot be read. */
	public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
		Context context = SDKInitializer.getContext();
		ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(
					context.getResources().getIdentifier("city", "raw", context.getPackageName())), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] f = line.trim().split(",");
				if (f.length >= 3 && f[2].equals(cityName)) {
					MKOLSearchRecord record = new MKOLSearchRecord();
					record.cityID = Integer.parseInt(f[0]);
					records.add(record);
				}
			}
			br.close();
		} catch (IOException e) {
			return null;
		}
		return records;
	}

	/** Marks the city's package downloading. */
	public synchronized boolean start(int cityID) {
		return downloading.add(cityID);
	}

	/** Marks the city's package paused. */
	public synchronized boolean pause(int cityID) {
		return downloading.remove(cityID);
	}
}
