/*
 * Loading dialog that adds nothing to CommonLogdingDialog beyond its context constructor.
 */
package cn.com.valmevo.qcxtaxisj.widget;

import android.content.Context;

public class MyLoadingDialog extends CommonLogdingDialog {

	public MyLoadingDialog(Context context) {
		super(context);
	}

}
