/* Stand-in for Umeng share's UMShareAPI (sign-in/share service, not available here): the share service singleton; it holds no state, as ShareAction does the sharing. */
package com.umeng.socialize;

import android.content.Context;

/** 友盟分享入口（单例）。 */
public class UMShareAPI {
	private static UMShareAPI instance;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}
}
