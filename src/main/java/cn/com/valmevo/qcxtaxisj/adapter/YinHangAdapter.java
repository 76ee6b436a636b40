/*
 * Shows each bank name as a padded TextView.
 */
package cn.com.valmevo.qcxtaxisj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.bean.YinHangBean;

import java.util.List;

/**
 * 开户行列表：每行一个银行名称。
 */
public class YinHangAdapter extends MyBaseAdapter<YinHangBean> {

	public YinHangAdapter(Context context, List<YinHangBean> banks) {
		super(context);
		setDatas(banks);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name = (TextView) convertView;
		if (name == null) {
			// Context and density come from the parent view rather than the adapter's stored
			// context.
			name = new TextView(parent.getContext());
			int pad = (int) (15 * parent.getResources().getDisplayMetrics().density);
			name.setPadding(pad, pad, pad, pad);
		}
		name.setText(getItem(position).getName());
		return name;
	}
}
