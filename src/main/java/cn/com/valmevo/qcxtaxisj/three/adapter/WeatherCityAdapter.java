/*
 * List adapter that shows each city bean's name in a one-line text row. It displays the list
 * passed in, so changes to that list need notifyDataSetChanged before they appear.
 */
package cn.com.valmevo.qcxtaxisj.three.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.bean.WeatherCityBean;

import java.util.List;

/**
 * 天气城市搜索结果，一行一个城市名。
 */
public class WeatherCityAdapter extends BaseAdapter {
	private final Context context;
	private final List<WeatherCityBean> data;

	public WeatherCityAdapter(Context context, List<WeatherCityBean> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public WeatherCityBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is a TextView, which is why the cast below works for
			// new and recycled rows alike.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getName());
		return convertView;
	}
}
