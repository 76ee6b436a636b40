/*
 * Builds and shows app dialogs through the custom AlertDialog and ProgressDialog: one-button
 * alerts, two-button confirms, a dialog wrapping a custom view, and a progress wait box. Each
 * shown dialog is then resized by makeNotFullScreen. When the context is an Application or
 * Service, the window type is set to system alert so it can appear without an activity. Most
 * overloads fill in the default title and button texts from resources and delegate to the full
 * versions; errors while building these dialogs are printed and yield null.
 */
package cn.com.valmevo.qcxtaxisj.common;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.custom.AlertDialog;
import cn.com.valmevo.qcxtaxisj.custom.ProgressDialog;

public final class Window {

	/**
	 * Not cancelable, so the dialog closes only through its button; the callback receives that
	 * button's which value.
	 */
	public static Dialog alert(Context ctx, String title, CharSequence content,
			final Callback<Object> callback, String btn1Name) {
		Dialog dialog = null;
		try {

			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			alert.setCancelable(false);
			alert.setMessage(content);
			alert.setTitle(title);
			alert.setPositiveButton(btn1Name, new Dialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (callback != null) {
						callback.handle(which);
					}
				}
			});
			dialog = alert.create();
			// A non-activity context has no activity window to attach to; the system alert type
			// lets the dialog show over other apps, which on Android requires the overlay
			// permission.
			if (ctx instanceof Application || ctx instanceof Service) {
				dialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			dialog.show();
			makeNotFullScreen(dialog);
		} catch (Throwable e) {
			e.printStackTrace();
			dialog = null;
		}
		return dialog;
	}

	public static Dialog alert(Context context, CharSequence content) {
		return alert(context, context.getString(R.string.dialog_title),
				content, null, context.getString(R.string.dialog_ok));
	}

	public static Dialog alert(Context context, CharSequence content,
			Callback<Object> callback) {
		return alert(context, context.getString(R.string.dialog_title),
				content, callback, context.getString(R.string.dialog_ok));
	}

	/**
	 * btn1 is the positive button calling callback1 and btn2 the negative calling callback2. With
	 * timeCount above 0 the negative button counts down and is clicked automatically.
	 */
	public static Dialog confirm(Context ctx, int timeCount, String title,
			CharSequence content, final Callback<Object> callback1,
			final Callback<Object> callback2, String btn1Name, String btn2Name) {
		AlertDialog dialog = null;
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			alert.setCancelable(false);
			alert.setMessage(content);
			alert.setTitle(title);
			alert.setPositiveButton(btn1Name, new Dialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (callback1 != null) {
						callback1.handle(which);
					}
				}
			});
			alert.setNegativeButton(btn2Name, new Dialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (callback2 != null) {
						callback2.handle(which);
					}
				}
			});
			dialog = alert.create();
			if (ctx instanceof Application || ctx instanceof Service) {
				dialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			dialog.show();
			if (timeCount > 0)
				timeCounter(dialog, dialog.getButton(DialogInterface.BUTTON_NEGATIVE),
						"忽略", timeCount);
			makeNotFullScreen(dialog);
		} catch (Throwable e) {
			e.printStackTrace();
			dialog = null;
		}
		return dialog;
	}

	public static Dialog confirm(Context context, String title,
			CharSequence content, Callback<Object> callback1,
			Callback<Object> callback2) {
		return confirm(context, 0, title, content, callback1, callback2,
				context.getString(R.string.dialog_ok),
				context.getString(R.string.dialog_cancel));
	}

	public static Dialog confirm(Context context, CharSequence content,
			Callback<Object> callback1, Callback<Object> callback2) {
		return confirm(context, 0, context.getString(R.string.dialog_title),
				content, callback1, callback2,
				context.getString(R.string.dialog_ok),
				context.getString(R.string.dialog_cancel));
	}

	public static Dialog confirm(Context context, String title,
			CharSequence content, String text1, String text2,
			Callback<Object> callback1, Callback<Object> callback2) {
		return confirm(context, 0, title, content, callback1, callback2, text1,
				text2);
	}

	public static Dialog confirm(Context context, CharSequence content,
			String text1, String text2, Callback<Object> callback1,
			Callback<Object> callback2) {
		return confirm(context, 0, context.getString(R.string.dialog_title),
				content, callback1, callback2, text1, text2);
	}

	/**
	 * Takes the same values as the full confirm except that texts come before callbacks; it
	 * reorders them and delegates.
	 */
	public static Dialog confirm(Context context, int timeCount, String title,
			CharSequence content, String text1, String text2,
			Callback<Object> callback1, Callback<Object> callback2) {
		return confirm(context, timeCount, title, content, callback1,
				callback2, text1, text2);
	}

	public static Dialog confirm(Context context, String title,
			CharSequence content, Callback<Object> callback1) {
		return confirm(context, title, content, callback1, null);
	}

	public static Dialog confirm(Context context, CharSequence content,
			Callback<Object> callback1) {
		return confirm(context, context.getString(R.string.dialog_title),
				content, callback1, null);
	}

	/**
	 * Counts down on the main thread once per second, setting the button label to text plus the
	 * remaining count, and clicks the button at zero. E.g. timeout 3 shows (3), (2), (1), (0) and
	 * then clicks about 3 seconds after the start; timeout 0 clicks at once. It stops quietly if
	 * the dialog is no longer showing.
	 */
	public static void timeCounter(final AlertDialog d, final View btn,
			final String text, final int timeout) {
		if (timeout >= 0) {
			// 倒计时，每秒刷新按钮文字，到 0 时自动点击按钮
			Handler timer = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (null == d || !d.isShowing()) {
						this.removeMessages(0);
					} else {
						((TextView) btn.findViewById(R.id.button_layout_text))
								.setText(text + "(" + msg.arg1 + ")");
						if (msg.arg1 == 0) {
							this.removeMessages(0);
							btn.performClick();
						} else {
							// Decrements arg1 of the handled message and posts a new message
							// carrying it one second later.
							Message ms = this.obtainMessage(0, --msg.arg1, 0);
							this.sendMessageDelayed(ms, 1000);
						}
					}
				}
			};
			Message msg = timer.obtainMessage(0, timeout, 0);
			timer.sendMessage(msg);
		}
	}

	public static Dialog baseWindow(Context context, String title,
			View contentView, final Callback<Object> callback) {
		Dialog dialog = null;
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setView(contentView);
			alert.setPositiveButton(context.getString(R.string.dialog_ok),
					new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (callback != null) {
								callback.handle(which);
							}
						}
					});
			dialog = alert.create();
			dialog.show();
			makeNotFullScreen(dialog);
		} catch (Throwable e) {
			e.printStackTrace();
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Unlike alert and confirm, this does not catch failures, so they reach the caller.
	 */
	public static ProgressDialog wait(Context ctx, String tip) {
		ProgressDialog d = new ProgressDialog(ctx);
		d.setTitle(R.string.dialog_title);
		d.setMessage(tip);
		d.setCancelable(false);
		if (ctx instanceof Application || ctx instanceof Service) {
			d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		d.show();
		makeNotFullScreen(d);
		return d;
	}

	/**
	 * Sets the dialog width to 92% of the display width in portrait and 60% in landscape,
	 * truncated; e.g. a 1080 px wide portrait display gives 993 px. Each builder here calls it
	 * after show.
	 */
	public static void makeNotFullScreen(Dialog dialog) {
		android.view.Window window = dialog.getWindow();
		WindowManager.LayoutParams wmLayoutParams = window.getAttributes();
		WindowManager wm = (WindowManager) dialog.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();

		if (dialog.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			wmLayoutParams.width = (int) (d.getWidth() * 0.92);
		} else {
			wmLayoutParams.width = (int) (d.getWidth() * 0.6);
		}
		window.setAttributes(wmLayoutParams);
	}
}
