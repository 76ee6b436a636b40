/* Stand-in for the SwipeToLoadLayout library's OnLoadMoreListener (library not available here): told when a
 * SwipeToLoadLayout starts loading more. */
package com.aspsine.swipetoloadlayout;

/** 加载更多开始的监听 */
public interface OnLoadMoreListener {
	void onLoadMore();
}
