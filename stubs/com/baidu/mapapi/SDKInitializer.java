/* Stand-in for the Baidu map SDK's SDKInitializer (a renderer, not available here): records that the app has
 * initialised the map SDK with its context. */
package com.baidu.mapapi;

import android.content.Context;

/** 地图 SDK 初始化：记下应用的 Context。 */
public class SDKInitializer {
	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	/** The context given at initialize, for the other stand-ins that read the app's bundled data. */
	public static Context getContext() {
		return appContext;
	}
}
