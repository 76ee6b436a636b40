/* Stand-in for the Baidu map SDK's PoiSearch (search service, not available here): searches the app's bundled city
 * list (res/raw/city, one city a line "id,province,name,latE6,lngE6,...", read through the context SDKInitializer
 * recorded) for the keyword, and answers the listener later on the main thread with the matching city centres,
 * ten a page. The list has one point per city, so every city is searched, not only the option's city. */
package com.baidu.mapapi.search.poi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** 兴趣点检索。 */
public class PoiSearch {
	private static final int PAGE_SIZE = 10;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** A city matches when its name or province contains the keyword, or the keyword contains its name. */
	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		Context context = SDKInitializer.getContext();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(
					context.getResources().getIdentifier("city", "raw", context.getPackageName())), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] f = line.trim().split(",");
				if (f.length >= 5 && (f[2].contains(option.keyword) || f[1].contains(option.keyword)
						|| option.keyword.contains(f[2]))) {
					PoiInfo poi = new PoiInfo();
					poi.name = f[2];
					poi.location = new LatLng(Integer.parseInt(f[3]) / 1e6, Integer.parseInt(f[4]) / 1e6);
					found.add(poi);
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int from = Math.min(option.pageNum * PAGE_SIZE, found.size());
		final PoiResult result = new PoiResult(
				new ArrayList<PoiInfo>(found.subList(from, Math.min(from + PAGE_SIZE, found.size()))));
		return handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}

	/** Drops the listener: nothing is answered after this. */
	public void destroy() {
		listener = null;
	}
}
