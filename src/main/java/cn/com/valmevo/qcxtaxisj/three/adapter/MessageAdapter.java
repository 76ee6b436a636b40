/*
 * List adapter whose rows are plain TextViews made in code. Each row shows the message body, with
 * color and weight taken from its read flag. notifySortDataSetChanged sorts the caller's list in
 * place, newest id first, and then redraws.
 */
package cn.com.valmevo.qcxtaxisj.three.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.bean.MsgBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息列表适配器：每行显示消息正文，未读为黑色粗体，已读为灰色。行视图在代码里生成。
 */
public class MessageAdapter extends BaseAdapter {
	private final Context context;
	private final List<MsgBean> list;

	public MessageAdapter(Context context, List<MsgBean> list) {
		this.context = context;
		this.list = list;
	}

	/** 按消息 id 从大到小（新消息在前）排序后刷新列表 */
	public void notifySortDataSetChanged() {
		Collections.sort(list, new Comparator<MsgBean>() {
			@Override
			public int compare(MsgBean a, MsgBean b) {
				// Comparing b to a reverses the natural order of getId, so larger ids come first.
				return b.getId().compareTo(a.getId());
			}
		});
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MsgBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are rows this method made, so the cast to TextView holds.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					context.getResources().getDisplayMetrics());
			view.setPadding(padding, padding, padding, padding);
			view.setTextSize(16);
			view.setMaxLines(2);
			view.setEllipsize(TextUtils.TruncateAt.END);
		}
		MsgBean msg = list.get(position);
		view.setText(msg.getBody());
		// Color and typeface are set on every call, because a recycled row still carries the
		// previous message's style.
		view.setTextColor(msg.isRead() ? Color.GRAY : Color.BLACK);
		view.setTypeface(null, msg.isRead() ? Typeface.NORMAL : Typeface.BOLD);
		return view;
	}
}
