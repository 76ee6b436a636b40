/*
 * Makes a ViewPager whose swipe handling can be switched at run time by one flag. Both touch hooks
 * test the flag first.
 */
package cn.com.valmevo.qcxtaxisj.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关掉手势滑动的 ViewPager：setTouchEventEnabled(false) 后只能用 setCurrentItem 翻页。
 */
public class MyViewPager extends ViewPager {
	private boolean touchEventEnabled = true;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchEventEnabled(boolean enabled) {
		touchEventEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the call to super is skipped, so the pager never intercepts and never
		// consumes touches. Its children or its parent receive them instead.
		return touchEventEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchEventEnabled && super.onTouchEvent(ev);
	}
}
