/*
 * ListView pull-to-refresh behaviour applied to an ExpandableListView, which is a ListView
 * subclass, so the edge checks reuse PullToRefreshListView's static helpers. Unlike that class, no
 * placeholder header row is added here.
 */
package cn.com.daldavik.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新、上拉加载的 ExpandableListView。
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ExpandableListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return PullToRefreshListView.isAtStart(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return PullToRefreshListView.isAtEnd(getRefreshableView());
	}
}
