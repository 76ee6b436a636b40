/*
 * Shows three account record lists in a swipeable pager kept in step with a radio group: checking
 * a button scrolls the pager to the matching page, and selecting a page checks the matching
 * button. Each page is a MyAccountListFragment built with type 1, 2 or 3, and each loads its first
 * page when its view is created.
 */
package cn.com.valmevo.qcxtaxisj.three.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import cn.com.valmevo.qcxtaxisj.BaseFragmentActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.three.adapter.MyAccountPagerAdapter;

public class MyAccountActivity extends BaseFragmentActivity implements  RadioGroup.OnCheckedChangeListener,
	ViewPager.OnPageChangeListener{
	RadioGroup payMentType;
	ViewPager pager;
	FragmentPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		
		// initView runs first so the radio group exists before the pager listener registered in
		// initData can reach onPageSelected.
		initView();
		initData();
	}
	
	private void initData() {
		MyAccountListFragment[] datas = new MyAccountListFragment[3];
		datas[0] = new MyAccountListFragment(1, true);
		datas[1] = new MyAccountListFragment(2, true);
		datas[2] = new MyAccountListFragment(3, true);
		pager = (ViewPager)findViewById(R.id.account_pager);
		pager.setOnPageChangeListener(this);
		adapter = new MyAccountPagerAdapter(getSupportFragmentManager(), datas);
		pager.setAdapter(adapter);
		// With three pages, a limit of 3 keeps every page attached, so swiping never destroys a
		// page's view or the list it has loaded.
		pager.setOffscreenPageLimit(3);
	}
	
	private void initView() {
		payMentType = (RadioGroup)findViewById(R.id.payment_group_type);
		payMentType.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.payment_type_money:
			pager.setCurrentItem(0, true);
			break;
		case R.id.payment_type_point:
			pager.setCurrentItem(1, true);
			break;
		case R.id.payment_type_score:
			pager.setCurrentItem(2, true);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			payMentType.check(R.id.payment_type_money);
			break;
		case 1:
			payMentType.check(R.id.payment_type_point);
			break;
		case 2:
			payMentType.check(R.id.payment_type_score);
			break;
		}
	}

}
