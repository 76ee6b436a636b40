/* Stand-in for Umeng share's Log helper (share service SDK, not available here): writes to android.util.Log. */
package com.umeng.socialize.utils;

/** 友盟日志工具。 */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
