/*
 * Makes a ViewPager that is nested inside another pager keep its own swipes. Before each intercept
 * check, it asks the parent given by setViewParent not to intercept. Until a parent is set, it
 * behaves like a plain ViewPager.
 */
package cn.com.valmevo.qcxtaxisj.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * 放在外层 ViewPager 里的 ViewPager：手指在它上面时，请外层（setViewParent 给的）不要抢走滑动。
 */
public class InsideViewPager extends ViewPager {
	private ViewParent viewParent;

	public InsideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewParent(ViewParent viewParent) {
		this.viewParent = viewParent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (viewParent != null) {
			// The request is repeated on every touch event rather than once, because a parent
			// clears this flag at the start of each new gesture.
			viewParent.requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
