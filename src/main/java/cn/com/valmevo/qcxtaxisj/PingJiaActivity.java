/*
 * Lists the ratings the driver has received, with pull-down refresh and pull-up paging. getdate
 * runs the TCP request off the UI thread through AsyncUtil. handle then merges the parsed items
 * into the shared list date, and complete uses the list size to choose the pull mode and the
 * footer. The next page is requested by the count already loaded, so date.size() doubles as the
 * server's startId offset.
 */
package cn.com.valmevo.qcxtaxisj;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.adapter.PingJiaAdapter;
import cn.com.valmevo.qcxtaxisj.bean.PinglunBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.TcpClient;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XGsonUtil;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshBase;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class PingJiaActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private PingJiaAdapter adapter;
	/**
	 * The backing list shared with the adapter; it is changed only in handle, and
	 * notifyDataSetChanged follows each change.
	 */
	private List<PinglunBean> date = new ArrayList<PinglunBean>();
	private View mView;
	private PullToRefreshListView mlist;
	private View footerView;
	private TextView footTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglunlist);
		initViews();
		getdate(0);
	}

	private void initViews() {
		((TextView)findViewById(R.id.title_name)).setText("我的评价");
		adapter = new PingJiaAdapter(self, date);
		mlist = (PullToRefreshListView) findViewById(R.id.pullListview);
		Util.PullListViewUtils.setPullListViewParams(mlist);
		mlist.getRefreshableView().setSelector(new ColorDrawable(0));
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mlist.getRefreshableView().setDivider(
				new ColorDrawable(Color.parseColor("#E4E2DF")));
		mlist.getRefreshableView().setDividerHeight(2);
		mlist.getRefreshableView().setHeaderDividersEnabled(false);
		mlist.getRefreshableView().setFooterDividersEnabled(false);
		footerView = getLayoutInflater().inflate(
				R.layout.listview_footer_layout, null);
		footTv = (TextView) footerView.findViewById(R.id.listview_footer);
		// Added as a non-selectable footer and hidden by setIsMore until the end of the list is
		// reached.
		mlist.getRefreshableView().addFooterView(footerView, null, false);
		mlist.setOnRefreshListener(this);
		mlist.setAdapter(adapter);
		mView = findViewById(R.id.layout);
	}

	/**
	 * With an empty list it shows the empty view and allows only pull-down. With items, enbale
	 * true allows paging in both directions. Otherwise it shows the end-of-list footer and allows
	 * only pull-down.
	 */
	private void setIsMore(boolean enbale) {
		int count = date.size();
		if (count > 0) {
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.VISIBLE);
		}
		if (count == 0) {
			footerView.setVisibility(View.GONE);
			mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (enbale) {
			footerView.setVisibility(View.GONE);
			mlist.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			footerView.setVisibility(View.VISIBLE);
			footTv.setText("没有更多评价了");
			mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * page 0 replaces the list, and any other value is the count of items already loaded.
	 */
	private void getdate(final int page) {
		AsyncUtil.goAsync(new Callable<String>() {

			@Override
			public String call() throws Exception {
				return getdatenet(page);
			}
		}, new LoadCallback<String>() {
			public void onStart() {
				super.onStart();
			}

			// Stays 0 unless handle parses a successful response, so failures and empty pages both
			// turn paging off.
			int size = 0;

			public void complete() {
				mlist.onRefreshComplete();
				if (size == 0) {
					setIsMore(false);
				} else {
					// More pages are assumed only when the total is a multiple of 10. For example,
					// 20 items allows pull-up, while 15 shows the end footer.
					setIsMore(date.size() % 10 == 0);
				}
			};

			public void handle(String result) {
				try {
					JSONObject res = new JSONObject(result);
					int error = res.getInt("error");
					if (error == 0) {
                        String datestr = res.getString("datas");
                        List<PinglunBean> dates = XGsonUtil.getListFromJson(
                                false, datestr, PinglunBean.class);
                        size = dates.size();
                        // A refresh clears old items only after a successful parse, so a failed
                        // refresh keeps the current list.
                        if (page == 0) {
                            date.clear();
                        }
                        date.addAll(dates);
                        adapter.notifyDataSetChanged();

					}
				} catch (Exception e) {
					cancelLoadingDialog();
					e.printStackTrace();
				}
			}
		});
	}

	private String getdatenet(int page) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("action", "proxyAction");
		jo.put("method", "query");
		jo.put("op", "getTaxiAssess");
		jo.put("taxiId", TaxiState.Driver.id);
		// startId is the number of items already held, not a page index.
		jo.put("startId", page);

		// Blocking network call; it is safe here only because it runs inside the Callable on a
		// background thread.
		byte[] results = TcpClient.send(TaxiState.Driver.id, jo);
		Log.d("xxb", "getScoreList req:" + jo.toString());
		String result = new String(results, "utf-8");
		Log.d("xxb", "getScoreList res:" + result);
		return result;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getdate(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Util.PullListViewUtils.setPullDownTime(this, refreshView);
		getdate(date.size());
	}
}
