/*
 * Lists MyAccount entries, each row showing a description, a value and a date formatted as
 * month-day hour:minute. Row views are inflated once and keep their three text views in a Holder
 * tag, which bindData fills.
 */
package cn.com.valmevo.qcxtaxisj.three.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.MyAccount;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyAccountAdapter extends BaseAdapter {

	Context ctx;
	List<MyAccount> datas;
	/**
	 * Static, so one formatter is shared by every instance of this adapter.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	public MyAccountAdapter(Context ctx, List<MyAccount> datas) {
		this.ctx = ctx;
		this.datas = datas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.account_item, null);
			h = new Holder();
			h.desc = (TextView) convertView.findViewById(R.id.acc_item_desc);
			h.value = (TextView) convertView.findViewById(R.id.acc_item_value);
			h.date = (TextView) convertView.findViewById(R.id.acc_item_date);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		MyAccount item = getItem(position);
		bindData(item, h);

		return convertView;
	}

	private void bindData(MyAccount item, Holder h) {
		h.date.setText(sdf.format(item.getDate()));
		h.value.setText(item.getValue());
		h.desc.setText(item.getDesc());
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public MyAccount getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when entries move.
		return position;
	}

	public List<MyAccount> getDatas() {
		return datas;
	}

	/**
	 * Swaps in a new list without notifying. The caller must call notifyDataSetChanged for the
	 * rows to change.
	 */
	public void setDatas(List<MyAccount> datas) {
		this.datas = datas;
	}

	private static class Holder {
		TextView date;
		TextView desc;
		TextView value;
	}
}
