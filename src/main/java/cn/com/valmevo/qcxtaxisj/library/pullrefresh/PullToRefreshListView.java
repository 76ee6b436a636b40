/*
 * Adapts the library list view to PullToRefreshBase. DISABLED is kept as a flag that blocks touch
 * interception, and both library refresh directions call the one OnRefreshListener. A scroll
 * listener reports reaching the end of the list once scrolling stops.
 */
package cn.com.valmevo.qcxtaxisj.library.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * cn.com.daldavik.pulltorefresh.library.PullToRefreshListView，加上旧版接口：可停用拉动、单一刷新回调、滑到末项回调。
 */
public class PullToRefreshListView extends cn.com.daldavik.pulltorefresh.library.PullToRefreshListView
		implements PullToRefreshBase<ListView> {

	private boolean mDisabled;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMode(PullToRefreshBase.Mode mode) {
		mDisabled = mode == PullToRefreshBase.Mode.DISABLED;
		// Disabling leaves the library mode untouched; onInterceptTouchEvent alone blocks pulls.
		if (!mDisabled) {
			setMode(cn.com.daldavik.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	public void setOnRefreshListener(final OnRefreshListener<ListView> listener) {
		// Pulls from either end call the same listener.
		setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(cn.com.daldavik.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
				listener.onRefresh(PullToRefreshListView.this);
			}

			@Override
			public void onPullUpToRefresh(cn.com.daldavik.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
				listener.onRefresh(PullToRefreshListView.this);
			}
		});
	}

	public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
		// Replaces any other scroll listener on the list.
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
					listener.onLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// First 7, visible 3 and total 10 give 10 >= 10, so true; an empty list never
				// counts as being at its end.
				mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves touches to the list, so no pull can begin.
		return !mDisabled && super.onInterceptTouchEvent(ev);
	}
}
