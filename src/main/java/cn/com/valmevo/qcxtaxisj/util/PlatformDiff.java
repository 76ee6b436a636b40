/*
 * Supplies a per-platform app name, type identifier, welcome phrase and welcome image by switching
 * on the compile-time PLATFORM constant. With PLATFORM fixed to EASYTAXI_TAXI, each method takes
 * its EASYTAXI_TAXI branch, which shares its code with default.
 */
package cn.com.valmevo.qcxtaxisj.util;

import cn.com.valmevo.qcxtaxisj.R;

public class PlatformDiff {

	public final static int XINJIANG_TAXI = 22;
	public final static int NNCQ_TAXI = 21;
	public final static int EASYTAXI_TAXI = 2;

	/**
	 * Changing this constant picks the branch that every getter returns.
	 */
	public final static int PLATFORM = EASYTAXI_TAXI;

	// 应用名称
	public static String getAppName() {
		switch (PLATFORM) {
		case EASYTAXI_TAXI:
		default:
			return "黔出行";
		}
	}

	// 应用属性
	public static String getTypeString() {
		String mType = "";
		switch (PLATFORM) {
		case NNCQ_TAXI:
			mType = "android.phone.96106.taxi";
			break;
		case XINJIANG_TAXI:
			mType = "android.phone.xinjiang.taxi";
			break;
		case EASYTAXI_TAXI:
		default:
			mType = "android.phone.easytaxi.taxi";
			break;
		}
		return mType;
	}

	// 应用欢迎语
	public static String getWelComeVoice() {
		switch (PLATFORM) {
		case EASYTAXI_TAXI:
		default:
			return "出行黔，黔出行";
		}
	}

	// 应用欢迎图
	public static int getWelcome() {
		switch (PLATFORM) {
		case NNCQ_TAXI:
			// All three platforms return the same welcome image resource.
			return R.mipmap.welcome;
		case XINJIANG_TAXI:
			return R.mipmap.welcome;
		case EASYTAXI_TAXI:
		default:
			return R.mipmap.welcome;
		}
	}

}
