/* Stand-in for xc.lib's ActionSheet (library not available here): a dialog at the bottom of the screen
 * listing the choices above a cancel button, built in code. */
package com.xc.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 底部弹出的选择框。 */
public class ActionSheet extends Dialog {

	public interface OnitemclickListener {
		/** index is the position of the chosen item in the data. */
		void onItemClick(AdapterView<?> parent, int index);

		/** The cancel button, back key or a touch outside closed the sheet. */
		void onCancel();
	}

	private final ListView list;
	private final TextView cancel;
	private OnitemclickListener listener;

	/** @param bottomOffset distance in pixels between the sheet and the bottom of the screen */
	public ActionSheet(Context context, int theme, int bottomOffset) {
		super(context, theme);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		list = new ListView(context);
		cancel = new TextView(context);
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		cancel.setPadding(pad, pad, pad, pad);
		cancel.setGravity(Gravity.CENTER);
		root.addView(list);
		root.addView(cancel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(root);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.y = bottomOffset;
		getWindow().setAttributes(lp);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (listener != null) listener.onItemClick(parent, position);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) listener.onCancel();
			}
		});
	}

	/** items are listed in order; cancelText labels the cancel button. */
	public void setData(String[] items, String cancelText) {
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
		cancel.setText(cancelText);
	}

	public void setOnItemclickListener(OnitemclickListener listener) {
		this.listener = listener;
	}
}
