/*
 * Builds its whole layout in code in the constructor: a title, a message, an optional checkbox and
 * a bar of two equal-width buttons, then wires the buttons through initListener. The comfirm
 * overloads fill in defaults, create the dialog and optionally show it. Each button click
 * dismisses the dialog first, then passes LEFT or RIGHT and the checkbox state to the
 * SureCallback.
 */
package cn.com.valmevo.qcxtaxisj.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.widget.CommonDialog;

/**
 * 确认对话框：标题、内容、可选的"不再提示"勾选框，左键"取消"、右键"确定"。
 * 点任一键即关闭并回调SureCallback。
 */
public class MyDialog extends CommonDialog {

	private final SureCallback callback;
	private final CheckBox check;

	private MyDialog(Context context, String title, String msg, SureCallback callback,
			boolean showCheck, boolean onlyRight) {
		super(context, R.style.MyDialog);
		this.callback = callback;
		// 16 dp in pixels; for example density 3 gives 48.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// No bottom padding, because the buttons below carry their own vertical padding.
		root.setPadding(pad, pad, pad, 0);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		root.addView(titleView);
		TextView msgView = new TextView(context);
		msgView.setText(msg);
		msgView.setTextColor(Color.DKGRAY);
		msgView.setPadding(0, pad, 0, pad);
		root.addView(msgView);
		check = new CheckBox(context);
		check.setText("不再提示");
		// When hidden the box cannot be ticked, so callbacks then receive it unchecked.
		check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
		root.addView(check);
		LinearLayout bar = new LinearLayout(context);
		leftTxt = addButton(bar, "取消", pad);
		rightTxt = addButton(bar, "确定", pad);
		// With GONE the left button takes no space, so the right button's weight gives it the
		// whole bar.
		leftTxt.setVisibility(onlyRight ? View.GONE : View.VISIBLE);
		root.addView(bar);
		setContentView(root);
		// Must run after both buttons exist, since the listeners are set on leftTxt and rightTxt.
		initListener();
	}

	private static TextView addButton(LinearLayout bar, String text, int pad) {
		TextView button = new TextView(bar.getContext());
		button.setText(text);
		button.setTextColor(Color.rgb(0x1C, 0x6B, 0xBA));
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, pad, 0, pad);
		// Zero width with weight 1 makes all visible buttons share the bar equally.
		bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	@Override
	public void initListener() {
		leftTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callback.onClick(SureCallback.LEFT, check.isChecked());
			}
		});
		rightTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callback.onClick(SureCallback.RIGHT, check.isChecked());
			}
		});
	}

	/** 建对话框并立即显示 */
	public static CommonDialog comfirm(Context context, String title, String msg, SureCallback callback) {
		return comfirm(context, title, msg, callback, true);
	}

	/** @param show 是否立即显示，否则由调用方show() */
	public static CommonDialog comfirm(Context context, String title, String msg, SureCallback callback,
			boolean show) {
		// Plain confirm: no checkbox and both buttons.
		return comfirm(context, title, msg, callback, show, false, false);
	}

	/**
	 * @param show 是否立即显示，否则由调用方show()
	 * @param showCheck 是否显示"不再提示"勾选框，其状态随onClick(tag, isGpsCheck)回调
	 * @param onlyRight 是否只留右键
	 */
	public static CommonDialog comfirm(Context context, String title, String msg, SureCallback callback,
			boolean show, boolean showCheck, boolean onlyRight) {
		MyDialog dialog = new MyDialog(context, title, msg, callback, showCheck, onlyRight);
		if (show) {
			dialog.show();
		}
		return dialog;
	}

	/** 按键回调，tag为LEFT或RIGHT；默认什么都不做 */
	public static class SureCallback {
		public static final int LEFT = 0;
		public static final int RIGHT = 1;

		public void onClick(int tag) {
		}

		/** isGpsCheck为勾选框的状态；默认转给onClick(tag) */
		public void onClick(int tag, boolean isGpsCheck) {
			onClick(tag);
		}
	}
}
