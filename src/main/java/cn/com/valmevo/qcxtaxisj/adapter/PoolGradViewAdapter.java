/*
 * Grid adapter that draws one cell per passenger from an inflated layout with an icon, a "乘客N"
 * title and a marker, and highlights the cell at the select position.
 */
package cn.com.valmevo.qcxtaxisj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.PerSonBean;

import com.xc.lib.layout.ViewHolder;

import java.util.List;

/**
 * 拼车乘客网格：第 i 位乘客用与地图终点标记相同的图标（man_11 至 man_44），选中的一项高亮。
 */
public class PoolGradViewAdapter extends MyBaseAdapter<PerSonBean> {
	private static final int[] ICONS = { R.mipmap.man_11, R.mipmap.man_22, R.mipmap.man_33, R.mipmap.man_44 };
	/**
	 * Defaults to 0, so the first cell is highlighted until setselect is called.
	 */
	private int select;

	public PoolGradViewAdapter(Context context, List<PerSonBean> datas) {
		super(context);
		setDatas(datas);
	}

	public void setListdata(List<PerSonBean> datas) {
		setDatas(datas);
	}

	/**
	 * Only stores the position; the grid must be redrawn by the caller before the highlight moves.
	 */
	public void setselect(int position) {
		select = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater(R.layout.poolgradview_item);
		}
		ImageView icon = ViewHolder.getView(convertView, R.id.iv_img);
		TextView title = ViewHolder.getView(convertView, R.id.tv_title);
		ImageView check = ViewHolder.getView(convertView, R.id.check_img);
		// The icons repeat in cycles of four: position 4 (the fifth passenger) uses man_11 again.
		icon.setImageResource(ICONS[position % ICONS.length]);
		// Titles are numbered from 1, so position 0 shows 乘客1.
		title.setText("乘客" + (position + 1));
		if (position == select) {
			check.setImageResource(R.mipmap.sanjiaox);
			title.setTextColor(context.getResources().getColor(R.color.main_title));
		} else {
			check.setImageResource(R.mipmap.sanjiaox2);
			title.setTextColor(Color.parseColor("#8A8A8A"));
		}
		return convertView;
	}
}
