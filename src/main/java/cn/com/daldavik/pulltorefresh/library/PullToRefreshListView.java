/*
 * ListView version of the pull-to-refresh container. It decides from the list's child views
 * whether the list sits at its top or bottom edge, and it forwards the adapter and click listener
 * to the inner list.
 */
package cn.com.daldavik.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 列表的第一行是不可点的下拉头部（调用方按此减去一行，如 MyMoneyActivity） */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		// The empty header has no data and cannot be selected. It takes position 0, so positions
		// passed to item click listeners are one higher than adapter indexes.
		list.addHeaderView(new FrameLayout(context), null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return isAtStart(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return isAtEnd(getRefreshableView());
	}

	/** 列表显示到了第一项的顶部 */
	static boolean isAtStart(ListView list) {
		View first = list.getChildAt(0);
		// A list with no children counts as being at its start. Otherwise, position 0 (the empty
		// header) must be visible with its top at or below the top padding.
		return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
	}

	/** 列表显示到了最后一项的底部 */
	static boolean isAtEnd(ListView list) {
		int count = list.getChildCount();
		// An empty list also counts as being at its end.
		if (count == 0) {
			return true;
		}
		View last = list.getChildAt(count - 1);
		// getCount includes the header row, so the last visible position must be the last row
		// overall and its bottom must fit within the bottom padding.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
