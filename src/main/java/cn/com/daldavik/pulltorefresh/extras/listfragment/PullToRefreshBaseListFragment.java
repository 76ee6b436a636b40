package cn.com.daldavik.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.daldavik.pulltorefresh.library.PullToRefreshBase;

/**
 * ListFragment whose list is a pull-to-refresh one: the subclass supplies the view, and its
 * list takes the place (and the android.R.id.list id) of the fragment's own list.
 */
abstract class PullToRefreshBaseListFragment<T extends PullToRefreshBase<? extends ListView>> extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		View list = layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) list.getParent();
		int index = parent.indexOfChild(list);
		parent.removeViewAt(index);
		T refreshView = onCreatePullToRefreshListView(inflater, savedInstanceState);
		refreshView.getRefreshableView().setId(android.R.id.list);
		parent.addView(refreshView, index, list.getLayoutParams());
		return layout;
	}

	/** 创建放在列表位置上的下拉刷新控件 */
	protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);
}
