/* Stand-in for the SwipeToLoadLayout library's OnRefreshListener (library not available here): told when a
 * SwipeToLoadLayout starts refreshing. */
package com.aspsine.swipetoloadlayout;

/** 下拉刷新开始的监听 */
public interface OnRefreshListener {
	void onRefresh();
}
