/* Stand-in for the SwipeToLoadLayout library's container (library not available here): hands pull-down to the
 * support library's SwipeRefreshLayout (its one child is the list), and tells the listeners when refreshing or
 * loading more starts, whether by the gesture or by setRefreshing(true)/setLoadingMore(true). Loading more shows
 * no footer. Only one of the two runs at a time. */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** 下拉刷新、上拉加载更多的容器 */
public class SwipeToLoadLayout extends SwipeRefreshLayout {
	private com.aspsine.swipetoloadlayout.OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean loadingMore;

	public SwipeToLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
		});
	}

	public void setOnRefreshListener(com.aspsine.swipetoloadlayout.OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/** true starts a refresh (the listener is told) unless a refresh or load is running; false ends it. */
	@Override
	public void setRefreshing(boolean refreshing) {
		if (refreshing && (isRefreshing() || loadingMore)) {
			return;
		}
		super.setRefreshing(refreshing);
		if (refreshing && refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * true starts loading more (the listener is told) unless a refresh or load is running, and blocks the pull-down
	 * gesture until false ends it.
	 */
	public void setLoadingMore(boolean loadingMore) {
		if (loadingMore && (this.loadingMore || isRefreshing())) {
			return;
		}
		this.loadingMore = loadingMore;
		setEnabled(!loadingMore);
		if (loadingMore && loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}
}
