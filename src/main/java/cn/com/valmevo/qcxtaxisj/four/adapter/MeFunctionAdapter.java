/*
 * Pager adapter that builds each page as a LinearLayout of TextView menu entries. In orientation 0
 * each page is a horizontal row for one group of PAGE_SIZE items; otherwise a single vertical page
 * holds every item. setOrientation relies on getItemPosition so the pager rebuilds all pages in
 * the new layout.
 */
package cn.com.valmevo.qcxtaxisj.four.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.bean.MenuBean;

import java.util.List;

/**
 * “我的”页功能入口：orientation 0 为横排，每页 PAGE_SIZE 个；1 为一页竖排全部。
 * 点击打开菜单项 action 里的页面类名（actionType 2）。
 */
public class MeFunctionAdapter extends PagerAdapter {
	private static final int PAGE_SIZE = 4;
	private final Context context;
	private final List<MenuBean> datas;
	private int orientation;

	public MeFunctionAdapter(Context context, List<MenuBean> datas, int orientation) {
		this.context = context;
		this.datas = datas;
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	/** 换排列方式，页面全部重建 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Ceiling division: 10 items give (10 + 3) / 4 = 3 pages, and 0 items give no page; the
		// vertical layout always has one page.
		return orientation == 0 ? (datas.size() + PAGE_SIZE - 1) / PAGE_SIZE : 1;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes notifyDataSetChanged destroy and recreate all pages.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		int from = orientation == 0 ? position * PAGE_SIZE : 0;
		// Page 2 of 10 items covers indexes 8 and 9; the last page can hold fewer than PAGE_SIZE.
		int to = orientation == 0 ? Math.min(from + PAGE_SIZE, datas.size()) : datas.size();
		for (int i = from; i < to; i++) {
			// Horizontal entries get zero width and weight 1, so the entries on a short last page
			// widen to share the row.
			page.addView(itemView(datas.get(i)), new LinearLayout.LayoutParams(
					orientation == 0 ? 0 : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private View itemView(final MenuBean menu) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 16, 0, 16);
		tv.setText(menu.getName());
		if (orientation == 0) {
			tv.setCompoundDrawablesWithIntrinsicBounds(0, menu.getImgRes(), 0, 0);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(menu.getImgRes(), 0, 0, 0);
		}
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only action type 2 opens a page; action is used as an activity class name within
				// this app's package.
				if (menu.getActionType() == 2 && menu.getAction() != null) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(context, menu.getAction()));
					context.startActivity(intent);
				}
			}
		});
		return tv;
	}
}
