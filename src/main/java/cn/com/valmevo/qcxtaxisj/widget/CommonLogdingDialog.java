/*
 * A loading dialog built in code that cannot be cancelled: a spinner and one line of text in a
 * horizontal layout. showWithText sets the text each time it shows the dialog.
 */
package cn.com.valmevo.qcxtaxisj.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加一行提示文字，不可取消。
 */
public class CommonLogdingDialog extends Dialog {
	private final TextView text;

	public CommonLogdingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		// 16 dp of padding converted to pixels: 24 px at density 1.5.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		text = new TextView(context);
		// Only left padding, to space the text away from the spinner.
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
	}

	public void showWithText(String msg) {
		text.setText(msg);
		show();
	}
}
