/*
 * Wraps android.util.Log and prefixes every message with ">>ETAXI:"; only d depends on
 * Config.isDev or Config.isTest, while dAlways and e always write.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.util.Log;

import cn.com.valmevo.qcxtaxisj.common.Config;

public class ETLog {
	//测试环境才打印出来
	public static void d(String TAG,String msg){
		if (Config.isDev() || Config.isTest()) {
			Log.d(TAG, ">>ETAXI:" + msg);
		}
	}

	//一直打印出来
	public static void dAlways(String TAG,String msg){
		Log.d(TAG, ">>ETAXI:" + msg);
	}
	//一直打印出来
	public static void e(String TAG,String msg){
		Log.e(TAG, ">>ETAXI:" + msg);
	}
}
