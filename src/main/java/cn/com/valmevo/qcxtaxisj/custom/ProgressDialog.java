/*
 * Wraps the platform ProgressDialog under the app's own name and adds no behaviour.
 */
package cn.com.valmevo.qcxtaxisj.custom;

import android.content.Context;

/**
 * 应用的等待框：系统ProgressDialog的转圈样式，显示标题和提示文字。
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}
}
