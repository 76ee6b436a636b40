/*
 * Shows short toasts from any thread. On the main looper the toast shows at once; on any other
 * thread the same toast is posted to a handler on the main looper, because toasts must be shown
 * from there.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示，可在任意线程调用（不在主线程时转到主线程显示）
 */
public class ToastUtil {

	public static void show(Context context, int resId) {
		// The string is looked up first, so resId must be a string resource that context can
		// resolve.
		show(context, context.getString(resId));
	}

	public static void show(final Context context, final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
