/*
 * Shows a network failure toast when the app's own network-state broadcast reports the connection
 * as down.
 */
package cn.com.valmevo.qcxtaxisj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.valmevo.qcxtaxisj.util.ToastUtil;

public class NetWorkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("cn.com.valmevo.qcxtaxisj.magi.system.network.state".equals(action)) {
			// A missing extra defaults to false, so it also shows the toast.
			boolean state = intent.getBooleanExtra("netWorkState", false);
			if (!state) {
				ToastUtil.show(context, "网络连接失败，请检查网络");
			}
		}
	}

}
