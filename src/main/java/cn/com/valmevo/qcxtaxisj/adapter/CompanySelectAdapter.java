/*
 * Adapter that shows each company name as a padded TextView.
 */
package cn.com.valmevo.qcxtaxisj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.bean.CompanyBean;

/**
 * 公司选择列表：每行一个公司名称。
 */
public class CompanySelectAdapter extends MyBaseAdapter<CompanyBean> {

	public CompanySelectAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter only creates TextViews. Padding of 15dp is applied
		// only when a view is newly created, since recycled views already have it.
		TextView name = (TextView) convertView;
		if (name == null) {
			name = new TextView(context);
			int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
			name.setPadding(pad, pad, pad, pad);
		}
		name.setText(getItem(position).getName());
		return name;
	}
}
