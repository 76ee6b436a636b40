/* Stand-in for Umeng share's PlatformConfig (sign-in/share service, not available here): keeps the WeChat and QQ app keys; sharing goes through ShareAction's system chooser. */
package com.umeng.socialize;

/** 分享平台的 appId/密钥。 */
public class PlatformConfig {
	private static String weixinId, weixinSecret, qqZoneId, qqZoneKey;

	public static void setWeixin(String id, String secret) {
		weixinId = id;
		weixinSecret = secret;
	}

	public static void setQQZone(String id, String key) {
		qqZoneId = id;
		qqZoneKey = key;
	}
}
