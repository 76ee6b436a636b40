/* Stand-in for the Baidu map SDK's GeoCoder (search service, not available here): answers reverse-geocode requests
 * on the main thread from the app's bundled city list (res/raw/city, "id,province,name,latE6,lngE6,...", read
 * through the context SDKInitializer recorded): the nearby place lies at the point, named after the nearest city. */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** 地理编码检索。 */
public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Answers the listener later on the main thread. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location, nearest(option.location));
		return handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/** A place at the point, named after the city of the list nearest to it (by squared degrees); null when none. */
	private static PoiInfo nearest(LatLng p) {
		PoiInfo best = null;
		double bestD = Double.MAX_VALUE;
		Context context = SDKInitializer.getContext();
		if (p == null || context == null) {
			return null;
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(
					context.getResources().getIdentifier("city", "raw", context.getPackageName())), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] f = line.trim().split(",");
				if (f.length >= 5) {
					LatLng c = new LatLng(Integer.parseInt(f[3]) / 1e6, Integer.parseInt(f[4]) / 1e6);
					double d = Math.pow(c.latitude - p.latitude, 2) + Math.pow(c.longitude - p.longitude, 2);
					if (d < bestD) {
						bestD = d;
						best = new PoiInfo();
						best.name = f[2];
						best.location = p;
					}
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return best;
	}

	/** Drops the listener: nothing is answered after this. */
	public void destroy() {
		listener = null;
	}
}
