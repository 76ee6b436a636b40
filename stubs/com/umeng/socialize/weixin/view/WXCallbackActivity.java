/* Stand-in for Umeng share's WXCallbackActivity (WeChat sign-in/share callback, not available here): there is no WeChat SDK to hand the result to, so it closes at once. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** 微信回调页面。 */
public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
