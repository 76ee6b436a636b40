/* Stand-in for iFlytek's SpeechUtility (speech engine SDK, not available here): keeps the application context and the "appid=..." parameters; speech itself goes through SpeechSynthesizer. */
package com.iflytek.cloud;

import android.content.Context;

/** 语音组件全局设置，createUtility 保存最后一次创建的实例。 */
public class SpeechUtility {
	private static SpeechUtility utility;
	private final Context context;
	private final String params;

	private SpeechUtility(Context context, String params) {
		this.context = context.getApplicationContext();
		this.params = params;
	}

	public static SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility(context, params);
		return utility;
	}
}
