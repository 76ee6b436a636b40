/*
 * Lists the user's orders with pull-down refresh and pull-up paging, loading once as soon as the
 * screen is created. doRefresh fetches from offset 0 and replaces the rows, doNextPage fetches
 * from the current row count and appends, and after each load setIsMore decides from the row count
 * whether pulling up stays enabled and whether the empty view and footer show. Tapping a row opens
 * its detail screen, and a return with result code 1 refreshes the list.
 */
package cn.com.valmevo.qcxtaxisj.three.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.BaseActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.activity.NewOrderDetailActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.three.adapter.HistoryAdapter;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshBase;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单历史记录
 *
 */
public class OrderHistory extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	private static final String TAG = OrderHistory.class.getSimpleName();
	private PullToRefreshListView listView;
	private ArrayList<BookBean> historyList;
	private HistoryAdapter adapter;
	private Context context;
	private String token;
	private View footerView;
	/**
	 * Empty-state view: setIsMore shows it when the adapter has no rows and hides it otherwise.
	 */
	private View view;
	private TextView footTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_history);
		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		context = this;
		session=new SessionAdapter(this);
		// Read once here and sent with every history request.
		token = session.get("_token");
		((TextView)findViewById(R.id.title_name)).setText("我的订单");
		listView = (PullToRefreshListView)findViewById(R.id.history_list);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		Util.PullListViewUtils.setPullListViewParams(listView);
		// Must run before any load completes, since setIsMore uses view.
		initview();
		footerView = getLayoutInflater().inflate(R.layout.listview_footer_layout,
				null);
		footTv = (TextView) footerView.findViewById(R.id.listview_footer);
		listView.getRefreshableView().setHeaderDividersEnabled(false);
		listView.getRefreshableView().addFooterView(footerView,null,false);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		historyList = new ArrayList<BookBean>();
		adapter = new HistoryAdapter(context, historyList);
		listView.setAdapter(adapter);
		doRefresh();
	}
	
	private void initview() {
		view = (View)findViewById(R.id.un_reg);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * With no rows the footer hides, the empty view shows and only pull-down works; with rows,
	 * enbale true hides the footer and allows both pull directions, while false shows the
	 * no-more-orders text and allows only pull-down.
	 */
	private void setIsMore(boolean enbale){
		// Stops the spinner that showFooterView started.
		footerView.findViewById(R.id.refresh).clearAnimation();
		int count = adapter.getCount();
		if(count>0){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
		if(count==0){
			footerView.setVisibility(View.GONE);
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}else{
			if(enbale){
				footerView.setVisibility(View.GONE);
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			else{
				footerView.setVisibility(View.VISIBLE);
				footTv.setText("没有更多订单了");
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}
	
	protected void doRefresh() {
		TaxiApp.bds.getHistoryList(0,true,token,new LoadCallback<List<BookBean>>(){
			// Per-request count, left at 0 when the result is null or empty.
			int size = 0;
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void handle(List<BookBean> result) {
				// A null or empty result keeps the old rows, and complete then calls
				// setIsMore(false).
				if(result!=null && result.size()>0){
					historyList.clear();
					historyList.addAll(result);
					Log.i(TAG, "result->"+result.toString());
					Log.i(TAG, "size->"+result.toString());
					size = result.size();
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void complete() {
				listView.onRefreshComplete();
				if(size==0){
					setIsMore(false);
				}else{
					// A row count that is a multiple of 10, such as 20, is taken to mean more may
					// follow; 23 is not, so the footer reports no more orders.
					setIsMore(historyList.size()%10==0);
				}
			}
		});
	}
	
	protected void doNextPage() {
		// The current row count is the offset, so each page starts right after the last row shown.
		TaxiApp.bds.getHistoryList(historyList.size(),false,token,new LoadCallback<List<BookBean>>(){
			int size = 0;
			@Override
			public void onStart() {
				super.onStart();
				showFooterView();
			}
			@Override
			public void handle(List<BookBean> param) {
				if(param!=null){
					historyList.addAll(param);
				}
				// Here size is the page just loaded, so setIsMore(false) in complete() happens
				// when the page is empty.
				size = param!=null ? param.size() : 0;
				adapter.notifyDataSetChanged();
			}
			@Override
			public void complete() {
				listView.onRefreshComplete();
				if(size==0){
					setIsMore(false);
				}else{
					setIsMore(historyList.size()%10==0);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BehaviorUtil.putAction("19001");
		// Reading through the parent rather than the adapter keeps the position aligned with the
		// list's header rows.
		BookBean clickedBook = (BookBean) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.setClass(context, NewOrderDetailActivity.class);
		intent.putExtra("order", clickedBook);
		intent.putExtra("target", 1);
		int bookState=clickedBook.getBookState();
		// Only orders with book state 7 get the extra "gradview" value.
		if(bookState==7){
			intent.putExtra("gradview", 7);
		}
		// Request code 0 is the code onActivityResult checks for.
		startActivityForResult(intent,0);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){//订单详情返回请求码0、结果码1时刷新列表
		Log.i(TAG, "onActivityResult:requestCode->"+requestCode);
		Log.i(TAG, "onActivityResult:resultCode->"+resultCode);
		if(requestCode==0&&resultCode==1)
			doRefresh();
	}

	private void showFooterView() {
		TextView tv = (TextView) footerView.findViewById(R.id.listview_footer);
		// The whole footer is made visible here, since setIsMore may have hidden it.
		footerView.setVisibility(View.VISIBLE);
		tv.setVisibility(View.VISIBLE);
		tv.setText(getString(R.string.refreshing));
		View view = footerView.findViewById(R.id.refresh);
		view.startAnimation(AnimationUtils.loadAnimation(self, R.anim.refresh));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		doRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Util.PullListViewUtils.setPullDownTime(context, refreshView);
		doNextPage();
	}
	
}
