/*
 * Wraps one private SharedPreferences file in a lazily made singleton with typed get and set
 * calls. Each setter uses apply, which updates memory at once and writes to disk in the
 * background, so a get right after a set sees the new value.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的简单键值（SharedPreferences "local_preference"），如在线累计时长、最后位置、订单状态
 */
public class LocalPreference {

	private static LocalPreference instance;
	private final SharedPreferences sp;

	protected LocalPreference(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("local_preference", Context.MODE_PRIVATE);
	}

	/**
	 * Only the first caller's context is used, and then only its application context.
	 */
	public static synchronized LocalPreference getInstance(Context context) {
		if (instance == null) {
			instance = new LocalPreference(context);
		}
		return instance;
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		sp.edit().putLong(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}
}
