/*
 * Wraps a title string as a header row that cannot be tapped, drawn from its own group layout.
 */
package cn.com.valmevo.qcxtaxisj.three.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;

public class MenuGroup implements CategoryListItem<String> {
	String title;

	public MenuGroup(String title) {
		this.title = title;
	}

	@Override
	public int getLayout() {
		return R.layout.three_listitem_group;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

	@Override
	public View getView(Context context, View view,
			LayoutInflater inflater) {
		if (view == null) {
			// A reused view must come from the group layout, or the lookup finds no text view to
			// fill.
			view = inflater.inflate(R.layout.three_listitem_group, null);
		}
		TextView tv = (TextView) view.findViewById(R.id.three_listitem_group_text);
		tv.setText(title);
		return view;
	}

	@Override
	public int getItemId() {
		// Every header reports id 0, so the id cannot tell one header from another.
		return 0;
	}

	@Override
	public String getValue() {
		return title;
	}

}
