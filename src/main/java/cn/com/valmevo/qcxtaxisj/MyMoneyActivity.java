/*
 * Shows the driver's wallet records in a pull-to-refresh list, ten per request. onResume and
 * pull-down request the first page, which replaces the adapter's data. Pull-up asks for more, and
 * those results are appended. After every request, onComplete ends the refresh spinner and calls
 * setIsMore. setIsMore chooses between pull-down-only and both directions and shows the "no more"
 * footer. The header's right button opens a bundled help page in WebActivity.
 */
package cn.com.valmevo.qcxtaxisj;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.adapter.MoneyListAdapter;
import cn.com.valmevo.qcxtaxisj.bean.MoneyItemBean;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.util.SysDeug;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XGsonUtil;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshBase;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 * 
 * */
public class MyMoneyActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>{
	private HeadView headView;
	private PullToRefreshListView listview;
	private MoneyListAdapter adapter;
	private View footerView;
	private TextView footTv;
	/**
	 * Main-thread handler, used to end a pull-up spinner after a delay when no request is sent.
	 */
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymoney);
		initHead();
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs each time the screen returns, so the list is reloaded from the first page. A
			// JSONException while building the request is dropped here.
			getMoney(0);
		} catch (JSONException e) {

		}
	}
	
	private void initViews(){
		listview=(PullToRefreshListView) findViewById(R.id.listview);
		listview.getRefreshableView().setDivider(new ColorDrawable(Color.parseColor("#e4e2df")));
		listview.getRefreshableView().setDividerHeight(1);
		Util.PullListViewUtils.setPullListViewParams(listview);
		listview.getRefreshableView().setSelector(new ColorDrawable(0));
		// Starts with pull-down only. Pull-up is turned on later by setIsMore, once a full page
		// has arrived.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    	listview.getRefreshableView().setHeaderDividersEnabled(false);
    	listview.getRefreshableView().setFooterDividersEnabled(false);
    	footerView=getLayoutInflater().inflate(R.layout.listview_footer_layout, null);
    	footTv = (TextView) footerView.findViewById(R.id.listview_footer);
    	// The footer is added as a non-selectable row and hidden or shown by setIsMore.
    	listview.getRefreshableView().addFooterView(footerView,null,false);
    	listview.setOnRefreshListener(this);
    	adapter = new MoneyListAdapter(this);
    	listview.setAdapter(adapter);
    	listview.setOnItemClickListener(this);
	}
	private void initHead(){
		headView=(HeadView) findViewById(R.id.headView);
		headView.setTitle("我的钱包");
		headView.setRightIcon(0);
		headView.getRightBut().setText("常见问题");
		headView.getRightBut().setTextColor(Color.BLACK);
		headView.showRightButton();
		headView.getRightBut().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyMoneyActivity.this, WebActivity.class);
	    		intent.putExtra("url", "file:///android_asset/web/help_tx.html");
	    		intent.putExtra("title", "常见问题");
	    		startActivity(intent);
			}
		});
	}
	
	/**
	 * Three cases. An empty adapter hides the footer and allows pull-down only. When more may
	 * follow, the footer is hidden and both directions are allowed. Otherwise the footer shows its
	 * end text and pull-up is turned off.
	 */
	private void setIsMore(boolean enbale){
    	int count = adapter.getCount();
    	 if(count == 0){
         	footerView.setVisibility(View.GONE);
         	listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
         }else{
         	if(enbale){
         		footerView.setVisibility(View.GONE);
         		listview.setMode(PullToRefreshBase.Mode.BOTH);
         	}else{
         		footerView.setVisibility(View.VISIBLE);
     			footTv.setText("没有更多了");
         		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
         	}
         }
    }
	
	/**
	 * 获取钱包明细
	 * @throws JSONException
	 */
	private void getMoney(final int page) throws JSONException{
		// pageSize 10 matches the multiple-of-ten checks in onComplete and onPullUpToRefresh.
		// taxiId comes from the shared TaxiState.Driver.
		JSONObject param=new JSONObject();
		param.put("action", "proxyAction");
		param.put("method", "query");
		param.put("op", "getWeekMoney");
		param.put("startId", page);
		param.put("pageSize"	, 10);
		param.put("taxiId", TaxiState.Driver.id);
		XTCPUtil.send(param, new XTCPUtil.XNetCallback() {
			/**
			 * 数据集合总数
			 */
			int size = 0;
			@Override
			public void onSuc(final String result) {
				SysDeug.logD("我的钱包->" + result);
				try {
					JSONObject jo=new JSONObject(result);
					int error=jo.getInt("error");
					if(0==error){
						List<MoneyItemBean> moneys = XGsonUtil.getListFromJson(true, jo.getJSONArray("datas").toString(), MoneyItemBean.class);
						size = moneys.size();
						
						// Page 0 replaces the rows and any other start appends them.
						if (page == 0) {//==>一开始加载 / 下拉刷新
							adapter.setDatas(moneys);
						} else {//==>加载更多
							adapter.addDatas(moneys);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete() {
				cancelLoadingDialog();
				listview.onRefreshComplete();

				if (size == 0) {
					setIsMore(false);
				} else {
					/**
					 * 判断是否能加载更多
					 * */
					boolean isComplete = adapter.getCount() % 10 == 0 ? true : false;
					setIsMore(isComplete);
				}
			}

			@Override
			public void error(Throwable e, int errorcode) {

			}
			
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one before the adapter uses it as its own index.
		adapter.itemClick(position-1);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Util.PullListViewUtils.setPullDownTime(this, refreshView);
		try {
			getMoney(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A count that is not a multiple of ten means the last page was short, so no request is
		// sent. The spinner is dismissed after one second instead.
		int len = adapter.getCount();
		if (len % 10 != 0) {//==>说明没有更多数据
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					listview.onRefreshComplete();
					
				}}, 1000);return;
		}
		try {
			// The start sent is the row count minus one; for example, 20 rows sends startId 19.
			getMoney(len - 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
