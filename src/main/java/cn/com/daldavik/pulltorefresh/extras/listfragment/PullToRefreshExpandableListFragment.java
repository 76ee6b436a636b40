/*
 * Supplies a plain PullToRefreshExpandableListView, built from the host activity, as the
 * pull-to-refresh list that the base list fragment hosts.
 */
package cn.com.daldavik.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import cn.com.daldavik.pulltorefresh.library.PullToRefreshExpandableListView;

public class PullToRefreshExpandableListFragment extends
		PullToRefreshBaseListFragment<PullToRefreshExpandableListView> {

	@Override
	protected PullToRefreshExpandableListView onCreatePullToRefreshListView(
			LayoutInflater inflater, Bundle savedInstanceState) {
		// The inflater and saved state are not used; the view is built only from the current
		// activity.
		return new PullToRefreshExpandableListView(getActivity());
	}

}
