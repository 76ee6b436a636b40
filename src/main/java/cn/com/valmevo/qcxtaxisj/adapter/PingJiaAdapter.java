/*
 * Shows each review as a TextView with two lines: the passenger name and time, then a row of five
 * stars.
 */
package cn.com.valmevo.qcxtaxisj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.bean.PinglunBean;

import java.util.List;

/**
 * 我的评价列表：每行乘客名、评价时间和星级（plResult 颗星，满 5 颗）。
 * 列表由调用方持有，改动后调用 notifyDataSetChanged。
 */
public class PingJiaAdapter extends MyBaseAdapter<PinglunBean> {

	public PingJiaAdapter(Context context, List<PinglunBean> datas) {
		super(context);
		setDatas(datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
		}
		PinglunBean item = getItem(position);
		StringBuilder stars = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			// Star i is filled when i < plResult. For example, a plResult of 3 gives ★★★☆☆; values
			// of 5 or more fill all five stars, and 0 or less fill none.
			stars.append(i < item.getPlResult() ? '★' : '☆');
		}
		row.setText(item.getPassenger_name() + "    " + item.getAssess_time() + "\n" + stars);
		return row;
	}
}
