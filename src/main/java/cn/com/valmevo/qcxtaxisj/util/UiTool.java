/*
 * Input filters for text fields: a name filter that keeps only letters and the middle dot, and a
 * helper that appends a filter after those a view already has.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 输入框过滤
 */
public class UiTool {

	/** 姓名输入：只留文字（汉字、字母）和间隔号“·”，去掉空格、数字、符号和表情 */
	public static final InputFilter tempFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder sb = new StringBuilder();
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (Character.isLetter(c) || c == '·') {
					sb.append(c);
				}
			}
			// Returning null keeps the input exactly as typed; returning the kept characters
			// replaces it, so typing "a1" inserts only "a".
			return sb.length() == end - start ? null : sb;
		}
	};

	/** 在已有过滤（如 maxLength）之后加上 filter */
	public static void addFilter(TextView view, InputFilter filter) {
		InputFilter[] old = view.getFilters();
		// Copying the old array keeps earlier filters, such as max length, in front of the new
		// one, so they still run first.
		InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
		filters[old.length] = filter;
		view.setFilters(filters);
	}
}
