/*
 * Treats the session as logged in only when SessionAdapter holds a non-empty "_TAXI_ID". Otherwise
 * it opens LoginActivity and returns false, so a false result means the login screen has already
 * been started.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.valmevo.qcxtaxisj.LoginActivity;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;

public class LoginUtil {
	public static boolean loginCheck(Context context) {
		boolean isLogin = true;
		SessionAdapter adapter = new SessionAdapter(context);
		if(TextUtils.isEmpty(adapter.get("_TAXI_ID"))){
			context.startActivity(new Intent(context, LoginActivity.class));
			isLogin = false;
		}

		return isLogin;
	}

}
