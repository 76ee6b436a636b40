/* Stand-in for rey material's Dialog (library not available here): an android.app.Dialog built in code with
 * a title, a content area and negative/positive action buttons; its Builder feeds a DialogFragment. */
package com.rey.material.app;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Material 风格对话框的简易实现。 */
public class Dialog extends android.app.Dialog {
	private final TextView title;
	/** Holds the message or the content layout. */
	protected final FrameLayout content;
	private final Button negative;
	private final Button positive;

	public Dialog(Context context, int style) {
		super(context, style);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 3);
		title = new TextView(context);
		title.setTextSize(20);
		title.setVisibility(View.GONE);
		content = new FrameLayout(context);
		LinearLayout actions = new LinearLayout(context);
		actions.setGravity(Gravity.END);
		negative = new Button(context);
		positive = new Button(context);
		negative.setVisibility(View.GONE);
		positive.setVisibility(View.GONE);
		actions.addView(negative);
		actions.addView(positive);
		root.addView(title);
		root.addView(content);
		root.addView(actions, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(root);
	}

	/** Sets the window's width and height (pixels, or MATCH_PARENT / WRAP_CONTENT). */
	public Dialog layoutParams(int width, int height) {
		getWindow().setLayout(width, height);
		return this;
	}

	private static void action(Button button, CharSequence text, View.OnClickListener listener) {
		if (text != null) {
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(listener);
		}
	}

	/**
	 * Collects what the dialog shows; DialogFragment.newInstance(builder) builds it. Actions are shown only
	 * when given a label; by default either action dismisses the fragment.
	 */
	public static class Builder {
		private final int style;
		private CharSequence title;
		private int contentViewId;
		private CharSequence positive;
		private CharSequence negative;

		public Builder(int style) {
			this.style = style;
		}

		public Builder title(CharSequence title) {
			this.title = title;
			return this;
		}

		/** A layout inflated into the content area; its views are found through the dialog's findViewById. */
		public Builder contentView(int layoutId) {
			this.contentViewId = layoutId;
			return this;
		}

		public Builder positiveAction(CharSequence text) {
			this.positive = text;
			return this;
		}

		public Builder negativeAction(CharSequence text) {
			this.negative = text;
			return this;
		}

		protected Dialog onBuild(Context context, int style) {
			return new Dialog(context, style);
		}

		/** Called with the finished dialog before it is shown. */
		protected void onBuildDone(Dialog dialog) {
		}

		public void onPositiveActionClicked(DialogFragment fragment) {
			fragment.dismiss();
		}

		public void onNegativeActionClicked(DialogFragment fragment) {
			fragment.dismiss();
		}

		Dialog build(Context context, final DialogFragment fragment) {
			Dialog dialog = onBuild(context, style);
			if (title != null) {
				dialog.title.setText(title);
				dialog.title.setVisibility(View.VISIBLE);
			}
			if (contentViewId != 0) {
				LayoutInflater.from(context).inflate(contentViewId, dialog.content);
			}
			action(dialog.positive, positive, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPositiveActionClicked(fragment);
				}
			});
			action(dialog.negative, negative, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onNegativeActionClicked(fragment);
				}
			});
			onBuildDone(dialog);
			return dialog;
		}
	}
}
