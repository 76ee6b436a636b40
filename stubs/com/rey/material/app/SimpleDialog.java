/* Stand-in for rey material's SimpleDialog (library not available here): a Dialog whose content is a text
 * message. */
package com.rey.material.app;

import android.content.Context;
import android.widget.TextView;

/** 文字消息对话框。 */
public class SimpleDialog extends Dialog {

	public SimpleDialog(Context context, int style) {
		super(context, style);
	}

	private void message(CharSequence message) {
		TextView text = new TextView(getContext());
		text.setText(message);
		content.addView(text);
	}

	/** A Dialog.Builder that adds message(...). */
	public static class Builder extends Dialog.Builder {
		private CharSequence message;

		public Builder(int style) {
			super(style);
		}

		public Builder message(CharSequence message) {
			this.message = message;
			return this;
		}

		@Override
		protected Dialog onBuild(Context context, int style) {
			SimpleDialog dialog = new SimpleDialog(context, style);
			if (message != null) {
				dialog.message(message);
			}
			return dialog;
		}
	}
}
