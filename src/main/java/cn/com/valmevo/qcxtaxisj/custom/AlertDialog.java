/*
 * Builder setters only record values, and the int overloads resolve resource text through the
 * context; nothing is built until create. create stacks the set parts into one vertical white
 * layout, adds a bottom row of buttons and records each button in the dialog's map, which
 * getButton reads afterwards. show is create followed by showing the dialog. Each create builds a
 * fresh dialog, so one Builder can produce several.
 */
package cn.com.valmevo.qcxtaxisj.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;

/**
 * 应用自己的提示对话框，用Builder构建：标题，内容（文字、自定义View或选项列表），底部一排按钮。
 * 每个按钮是一个布局，文字在其中id为button_layout_text的TextView里（Window.timeCounter据此
 * 改写倒计时文字）。点按钮先回调再关闭。
 */
public class AlertDialog extends Dialog {

	/**
	 * Keyed by the which value passed to addButton and filled only during Builder.create, so it
	 * holds at most the negative and positive buttons.
	 */
	private final SparseArray<View> buttons = new SparseArray<View>();

	private AlertDialog(Context context) {
		super(context);
		// Must run before any content is set; create calls setContentView only after construction,
		// which keeps this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** which为DialogInterface.BUTTON_POSITIVE或BUTTON_NEGATIVE；没有该按钮时为null */
	public View getButton(int which) {
		return buttons.get(which);
	}

	public static class Builder {
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private View view;
		private CharSequence[] items;
		private OnClickListener itemsListener;
		private CharSequence positiveText;
		private OnClickListener positiveListener;
		private CharSequence negativeText;
		private OnClickListener negativeListener;
		/**
		 * Defaults to true, so the dialog can be cancelled unless setCancelable(false) is called.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int titleId) {
			return setTitle(context.getText(titleId));
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(context.getText(messageId));
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		/** 选项列表，点选项回调listener(which为位置)并关闭 */
		public Builder setItems(CharSequence[] items, OnClickListener listener) {
			this.items = items;
			this.itemsListener = listener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, OnClickListener listener) {
			return setPositiveButton(context.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, OnClickListener listener) {
			return setNegativeButton(context.getText(textId), listener);
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public AlertDialog create() {
			final AlertDialog dialog = new AlertDialog(context);
			// 16 dp in pixels, truncated: at density 2.0 this is 32 px, at 1.5 it is 24 px.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			// Parts appear top to bottom in this fixed order: title, message, custom view, item
			// list, button row; unset parts are skipped.
			if (title != null) {
				root.addView(text(title, 18, Color.BLACK, pad));
			}
			if (message != null) {
				root.addView(text(message, 15, Color.DKGRAY, pad));
			}
			if (view != null) {
				root.addView(view);
			}
			if (items != null) {
				ListView list = new ListView(context);
				list.setAdapter(new ArrayAdapter<CharSequence>(context,
						android.R.layout.simple_list_item_1, items));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// The listener runs first with the tapped position as which, then the
						// dialog closes.
						itemsListener.onClick(dialog, position);
						dialog.dismiss();
					}
				});
				root.addView(list);
			}
			// The row is added even when neither button was set, and then stays empty.
			LinearLayout bar = new LinearLayout(context);
			// Negative is added before positive, so it sits on the left.
			addButton(dialog, bar, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, pad);
			addButton(dialog, bar, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE, pad);
			root.addView(bar);
			dialog.setContentView(root);
			dialog.setCancelable(cancelable);
			return dialog;
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		private TextView text(CharSequence s, int size, int color, int pad) {
			TextView tv = new TextView(context);
			tv.setText(s);
			tv.setTextSize(size);
			tv.setTextColor(color);
			// No bottom padding; the next part's top padding gives the gap between parts.
			tv.setPadding(pad, pad, pad, 0);
			return tv;
		}

		private void addButton(final AlertDialog dialog, LinearLayout bar, CharSequence text,
				final OnClickListener listener, final int which, int pad) {
			// A button without text is not created, so getButton returns null for it.
			if (text == null) {
				return;
			}
			FrameLayout button = new FrameLayout(context);
			TextView label = text(text, 16, Color.rgb(0x1C, 0x6B, 0xBA), pad);
			// The fixed id lets other code find the label inside the button layout and change its
			// text.
			label.setId(R.id.button_layout_text);
			label.setGravity(Gravity.CENTER);
			// Replaces the padding set by text: no side padding, pad above and below.
			label.setPadding(0, pad, 0, pad);
			button.addView(label);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener is allowed; the click then only dismisses.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
			// Zero width with weight 1 splits the row evenly: one button fills it, two take half
			// each.
			bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			// Registered in the dialog being built, which is the map getButton reads.
			dialog.buttons.put(which, button);
		}
	}
}
