/*
 * Minimal pull-to-refresh contract: a mode switch, one refresh callback, a completion call and
 * access to the wrapped view.
 */
package cn.com.valmevo.qcxtaxisj.library.pullrefresh;

import android.view.View;

/**
 * 旧版下拉刷新的接口（单一刷新回调、滑到末项回调、可停用），由 PullToRefreshListView 在
 * cn.com.daldavik.pulltorefresh.library 的下拉刷新控件上实现。
 */
public interface PullToRefreshBase<T extends View> {

	/** 拉动方式 */
	enum Mode {
		/** 不响应拉动 */
		DISABLED,
		/** 只允许下拉刷新 */
		PULL_DOWN_TO_REFRESH
	}

	/** 下拉刷新的回调 */
	interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 列表滑到最后一项并停下时的回调 */
	interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/**
	 * Returns the inner view that scrolls, such as the ListView.
	 */
	T getRefreshableView();

	void setMode(Mode mode);

	void setOnRefreshListener(OnRefreshListener<T> listener);

	void onRefreshComplete();
}
