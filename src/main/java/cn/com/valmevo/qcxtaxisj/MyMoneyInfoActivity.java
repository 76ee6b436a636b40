/*
 * Shows one day's account entries for the driver. The date and a weekday number arrive in the
 * Intent extras "time" and "name". Each request covers that day from its first to its last second.
 * The response fills three summary labels and adds entries to beans, the list shared with
 * MoneyInfoAdapter. Paging works as in the wallet list: page 0 clears the rows, later pages append
 * them, and setIsMore switches the pull modes based on multiples of ten.
 */
package cn.com.valmevo.qcxtaxisj;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.adapter.MoneyInfoAdapter;
import cn.com.valmevo.qcxtaxisj.bean.MoneyInfoBean;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XGsonUtil;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshBase;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包详细账目
 * */
public class MyMoneyInfoActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView listview;
	private TextView all , dingdan, yingshou;
	private String time,name;
	private HeadView headView;
	private View footerView;
	private TextView footTv;
	private LinearLayout shijilayout;
	/**
	 * The adapter is built on this same list. Requests change it in place and then notify the
	 * adapter, so the adapter needs no new data set.
	 */
	private List<MoneyInfoBean> beans = new ArrayList<MoneyInfoBean>();
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymoneyinfo);
		Intent intent = getIntent();
		// "name" must hold a whole number, since initHead passes it to Integer.parseInt, which
		// throws on null or non-numeric text.
		name = intent.getStringExtra("name");
		time = intent.getStringExtra("time");
		initHead();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			getMoneyInfo(0);
		} catch (JSONException e) {

		}
	}

	/**
	 * The same three cases as the wallet list. An empty adapter allows pull-down only and hides
	 * the footer, a possible next page allows both directions, and otherwise the end footer shows
	 * with pull-down only.
	 */
	private void setIsMore(boolean enbale){
    	 if(adapter.getCount() == 0){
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
	
	private MoneyInfoAdapter adapter;
	private void initViews(){
		shijilayout = (LinearLayout) findViewById(R.id.shijilayout);
		// The summary row is hidden when the driver's carType is 1.
		shijilayout.setVisibility(TaxiState.Driver.carType == 1?View.GONE:View.VISIBLE);
		all = (TextView) findViewById(R.id.all);
		// Built before the list view, then attached at the end of initViews.
		adapter = new MoneyInfoAdapter(this, beans);
		yingshou = (TextView) findViewById(R.id.yingshou);
		dingdan = (TextView) findViewById(R.id.dingdan);
		
		listview=(PullToRefreshListView) findViewById(R.id.listview);
		listview.getRefreshableView().setDivider(new ColorDrawable(Color.parseColor("#e4e2df")));
		listview.getRefreshableView().setDividerHeight(1);
		Util.PullListViewUtils.setPullListViewParams(listview);
	    listview.getRefreshableView().setSelector(new ColorDrawable(0));
	    listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    	listview.getRefreshableView().setHeaderDividersEnabled(false);
    	listview.getRefreshableView().setFooterDividersEnabled(false);
    	footerView=getLayoutInflater().inflate(R.layout.listview_footer_layout, null);
    	footTv = (TextView) footerView.findViewById(R.id.listview_footer);
    	listview.getRefreshableView().addFooterView(footerView,null,false);
    	listview.setOnRefreshListener(this);
    	listview.setAdapter(adapter);
	}
	private void initHead(){
		headView=(HeadView) findViewById(R.id.headView);
		// The title defaults to the bare date. Numbers 1 to 7 pick a weekday label and wrap the
		// date in full-width parentheses, while any other number keeps the bare date.
		String title = time;
		switch (Integer.parseInt(name)) {
			case 1: {
				title = "周一" + "（" + time + "）";
			}
			break;
			case 2: {
				title = "周二" + "（" + time + "）";
			}
			break;
			case 3: {
				title = "周三" + "（" + time + "）";
			}
			break;
			case 4: {
				title = "周四" + "（" + time + "）";
			}
			break;
			case 5: {
				title = "周五" + "（" + time + "）";
			}
			break;
			case 6: {
				title = "周六" + "（" + time + "）";
			}
			break;
			case 7: {
				title = "周日" + "（" + time + "）";
			}
			break;
			default:
			break;
		}
		headView.setTitle(title);
	}
	
	/**
	 * 获取钱包明细
	 * @throws JSONException
	 */
	private void getMoneyInfo(final int page) throws JSONException{
		JSONObject param=new JSONObject();
		param.put("action", "withdrawAction");
		param.put("method", "getOnlyDay");
		// The date is turned into a full-day range by appending the first and last second of the
		// day.
		param.put("startDate", time + " " + "00:00:00");//开始时间
		param.put("endDate", time + " " + "23:59:59");//完成时间
		param.put("type", String.valueOf(TaxiState.Driver.carType));
		param.put("pageNo"	, page); // 分页
		param.put("pageSize"	, 10);
		param.put("taxiId", TaxiState.Driver.id);
		XTCPUtil.send(param, new XTCPUtil.XNetCallback() {
			/**
			 * 数据集合总数
			 */
			int size = 0;

			@Override
			public void onSuc(final String result) {
				try {
					JsonObject jsonObject = XGsonUtil.getJsonObject(result);
					int error = jsonObject.get("error").getAsInt();
					if (0 == error) {
						// The three summary labels are overwritten on every successful response,
						// including pull-up pages.
						JsonObject data = jsonObject.get("data").getAsJsonObject();
						all.setText(getPrice(data.get("orderMoney").getAsString()));//总额
						dingdan.setText(data.get("orderNumber").getAsString());//订单数量
						yingshou.setText(getPrice(data.get("paidMoney").getAsString()));//预收

						JsonArray datas = data.get("datas").getAsJsonArray();
						List<MoneyInfoBean> bean = XGsonUtil.getListFromJson(true, datas, MoneyInfoBean.class);
						size = bean.size();
						// An empty response changes no rows, even for page 0, so rows from an
						// earlier load stay on screen.
						if (size > 0) {
							if (page == 0) {//==>一开始加载 / 下拉刷新
								beans.clear();
							}
							beans.addAll(bean);
							adapter.notifyDataSetChanged();
						}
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

				// size counts only this response. A failed or empty response turns off loading
				// more, and otherwise the total row count decides as in the wallet list, e.g. 30
				// rows allows pull-up.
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
	/**
	 * 计算钱
	 */
	public static String getPrice(String price) {
		// The input is an integer amount in hundredths. Text that does not parse, including null,
		// counts as 0. For example, "1250" becomes 12.5 and is formatted with the pattern #.##.
		int pr = 0;
		try {
			pr = Integer.parseInt(price);
		} catch (Exception e) {
		}
		return Util.getDecimal("#.##", false, pr / 100.0);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Util.PullListViewUtils.setPullDownTime(this, refreshView);
		try {
			getMoneyInfo(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		int len = adapter.getCount();
		// A count that is not a multiple of ten means no more rows, so the spinner is just
		// dismissed after one second.
		if (len % 10 != 0) {//==>说明没有更多数据
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					listview.onRefreshComplete();

				}}, 1000);return;
		}
		try {
			// The page number sent is the row count minus one; for example, 10 rows sends pageNo
			// 9.
			getMoneyInfo(len - 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
