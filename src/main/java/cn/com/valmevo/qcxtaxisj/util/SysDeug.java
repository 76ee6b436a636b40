/*
 * Logs under the tag SysDeug unless a tag is given: debug goes through ETLog.d, and errors go
 * straight to android.util.Log.e.
 */
package cn.com.valmevo.qcxtaxisj.util;

/**
 * 调试日志：只在开发、测试环境打印（见 ETLog.d）
 */
public class SysDeug {

	public static void logD(String msg) {
		ETLog.d("SysDeug", msg);
	}

	public static void logE(String msg) {
		android.util.Log.e("SysDeug", msg);
	}

	public static void logD(String tag, String msg) {
		ETLog.d(tag, msg);
	}
}
