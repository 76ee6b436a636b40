/*
 * Pages through a fixed array of fragments, one page per element, so the page count equals the
 * array length.
 */
package cn.com.valmevo.qcxtaxisj.three.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyAccountPagerAdapter extends FragmentPagerAdapter {

	Fragment[] datas;

	public MyAccountPagerAdapter(FragmentManager fm, Fragment[] datas) {
		super(fm);
		this.datas = datas;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for pages not yet held in the manager.
		return datas[position];
	}

	@Override
	public int getCount() {
		return datas.length;
	}
}
