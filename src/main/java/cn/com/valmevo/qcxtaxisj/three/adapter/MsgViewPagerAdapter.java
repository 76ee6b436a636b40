/*
 * Pager adapter over a fixed array of views. The page count is the array length, and each page
 * view itself serves as the page key, so isViewFromObject compares by identity.
 */
package cn.com.valmevo.qcxtaxisj.three.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 消息界面的 ViewPager 适配器：页面就是传入的视图，按数组顺序排列。
 */
public class MsgViewPagerAdapter extends PagerAdapter {
	private final View[] pages;

	public MsgViewPagerAdapter(Context context, View[] pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages[position]);
		return pages[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same array entry that instantiateItem added, so the page can be added again
		// later.
		container.removeView(pages[position]);
	}
}
