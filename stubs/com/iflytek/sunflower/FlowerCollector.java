/* Stand-in for iFlytek's FlowerCollector (usage analytics service, not available here): sends nothing, only logs each event and page visit. */
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

/** 讯飞统计：事件与页面进出只写入日志。 */
public class FlowerCollector {
	private static final String TAG = "FlowerCollector";

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context);
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end " + page);
	}
}
