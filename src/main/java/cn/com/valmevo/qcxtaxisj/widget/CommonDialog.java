/*
 * Base for app dialogs: the public constructor applies the theme, sets the layout, then calls
 * initListener so subclasses can find their views there.
 */
package cn.com.valmevo.qcxtaxisj.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 应用对话框的基类：用给定主题和内容布局建好对话框，子类在initListener里绑定控件事件。
 * 带左右两个按钮的子类把按钮放进leftTxt/rightTxt，setLeftTxt/setRightTxt改按钮文字。
 */
public abstract class CommonDialog extends Dialog {

	protected TextView leftTxt;
	protected TextView rightTxt;

	public CommonDialog(Context context, int layoutResID, int themeResId) {
		this(context, themeResId);
		setContentView(layoutResID);
		// initListener runs during the base constructor, before subclass field initializers, so
		// those initializers can overwrite fields it sets.
		initListener();
	}

	/** 内容由子类自己设置 */
	protected CommonDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public abstract void initListener();

	public void setLeftTxt(String text) {
		leftTxt.setText(text);
	}

	public void setRightTxt(String text) {
		rightTxt.setText(text);
	}
}
