/*
 * Supplies a plain PullToRefreshListView, built from the host activity, as the pull-to-refresh
 * list that the base list fragment hosts.
 */
package cn.com.daldavik.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import cn.com.daldavik.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends
		PullToRefreshBaseListFragment<PullToRefreshListView> {

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(
			LayoutInflater inflater, Bundle savedInstanceState) {
		// Neither the inflater nor the saved state is used here.
		return new PullToRefreshListView(getActivity());
	}

}
