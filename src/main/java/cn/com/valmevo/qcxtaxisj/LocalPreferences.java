/*
 * Process-wide single instance that stores cached values under caller-chosen keys, using the base
 * class's setters and getters with fixed fallbacks.
 */
package cn.com.valmevo.qcxtaxisj;

import android.content.Context;

import cn.com.valmevo.qcxtaxisj.util.LocalPreference;

/**
 * 缓存数据（欢迎页图片地址等），与 LocalPreference 存在同一处，读不到时字符串为 null、数字为 0
 */
public class LocalPreferences extends LocalPreference {

	private static LocalPreferences instance;

	private LocalPreferences(Context context) {
		super(context);
	}

	/**
	 * synchronized so that two threads calling for the first time still create only one instance.
	 * The context from the first call is kept and later ones are ignored.
	 */
	public static synchronized LocalPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new LocalPreferences(context);
		}
		return instance;
	}

	public void saveCacheString(String key, String value) {
		setString(key, value);
	}

	public String getCacheString(String key) {
		return getString(key, null);
	}

	public void saveCahceInt(String key, int value) {
		setInt(key, value);
	}

	public int getCacheInt(String key) {
		return getInt(key, 0);
	}

	public void saveCahceLong(String key, long value) {
		setLong(key, value);
	}

	public long getCacheLong(String key) {
		return getLong(key, 0);
	}
}
