/* Stand-in for the Baidu map SDK's GeoCoder (search service, not available here): answers reverse-geocode requests
 * on the main thread, from data the project has. For now that is only the point itself (see ReverseGeoCodeResult). */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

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
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location);
		return handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/** Drops the listener: nothing is answered after this. */
	public void destroy() {
		listener = null;
	}
}
