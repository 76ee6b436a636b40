/*
 * Adds a watcher in the constructor that runs after every edit. It restores the prefix stored by
 * setInitValue whenever an edit has cut into it. Typing after the prefix is left alone.
 */
package cn.com.valmevo.qcxtaxisj.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框：可设一个初始值（如车牌的省份简称“贵A”），删除时不会删到比初始值更短，
 * 删进初始值里就把初始值补回来。
 */
public class ETEditText extends EditText {

	private String initValue = "";

	public ETEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// With initValue "AB": deleting to "A" fails the first test and passes the second,
				// so "AB" is put back. Replacing "AB" with "XY" passes neither test and is kept.
				// With an empty initValue the first test is always false, so nothing happens.
				if (!text.startsWith(initValue) && initValue.startsWith(text)) {
					// This replace fires afterTextChanged again, but the text then starts with
					// initValue, so the check stops the loop.
					s.replace(0, s.length(), initValue);
					setSelection(initValue.length());
				}
			}
		});
	}

	public void setInitValue(String initValue) {
		// Null is stored as "" so startsWith never receives null.
		this.initValue = initValue == null ? "" : initValue;
	}
}
