/*
 * Shows a driver's bills for one Monday-to-Sunday week, fetched through XTCPUtil ten at a time and
 * listed newest first. The shared calendar field holds the week on screen. The week buttons move
 * it, and the tabs set the type field (0 total, 1 income, 2 expense); both then call getWeekBill
 * from page 0. Each response replaces the list on page 0 or appends to it on later pages, then
 * re-sorts everything. In onComplete, setIsMore uses the batch size and list size to decide
 * whether pull-up paging stays on.
 */
package cn.com.valmevo.qcxtaxisj;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.adapter.BillDetailAdapter;
import cn.com.valmevo.qcxtaxisj.bean.BillDetaiBean;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.util.SysDeug;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XGsonUtil;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshBase;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshBase.Mode;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 账单查询
 */
public class BillDetailActivity extends BaseActivity implements OnClickListener, OnRefreshListener2<ListView> {

	private HeadView headView;
	private TextView moneyNumber;
	private PullToRefreshListView listview;
	private BillDetailAdapter adapter;
	private View footerView;
	private TextView footTv;
	private TextView timeTv;
	/**
	 * The week on display. The week buttons move it, and every request and the heading read it, so
	 * refreshes and later pages stay in the same week.
	 */
	Calendar calendar = Calendar.getInstance();
	// 0:合计，1:收入，2:支出
	private int type = 0;
	// 页号
	private int page = 0;

	/**
	 * Orders bills by their time string, later first. A time that format cannot parse makes the
	 * pair compare as equal instead of stopping the sort.
	 */
	private Comparator<BillDetaiBean> comparator = new Comparator<BillDetaiBean>() {

		@Override
		public int compare(BillDetaiBean lhs, BillDetaiBean rhs) {
			try {
				long time1 = format.parse(lhs.getTime()).getTime();
				long time2 = format.parse(rhs.getTime()).getTime();
				if (time1 > time2) {
					return -1;
				} else if (time1 < time2) {
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	};

	private Handler handler = new Handler();

	/**
	 * Parses bill times for the comparator, which reads it only when compare runs, after all
	 * fields are set.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// 格式：2015-07-29
	private SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy-MM-dd");

	private SimpleDateFormat yymmdd = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_detail);
		initHead();
		init();
	}

	private void initHead() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("账单查询");
		headView.setRightIcon(0);
	}

	ViewTabControll vtc;

	private void init() {
		vtc = new ViewTabControll();
		findViewById(R.id.billLeft).setOnClickListener(this);
		findViewById(R.id.billRight).setOnClickListener(this);
		moneyNumber = (TextView) findViewById(R.id.moneyNumber);
		timeTv = (TextView) findViewById(R.id.timeNumber);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.getRefreshableView().setDivider(new ColorDrawable(Color.parseColor("#e4e2df")));
		listview.getRefreshableView().setDividerHeight(1);
		Util.PullListViewUtils.setPullListViewParams(listview);

		listview.getRefreshableView().setSelector(new ColorDrawable(0));
		listview.setMode(Mode.PULL_FROM_START);
		listview.getRefreshableView().setHeaderDividersEnabled(false);
		listview.getRefreshableView().setFooterDividersEnabled(false);
		footerView = getLayoutInflater().inflate(R.layout.listview_footer_layout, null);
		footTv = (TextView) footerView.findViewById(R.id.listview_footer);
		listview.getRefreshableView().addFooterView(footerView, null, false);
		listview.setOnRefreshListener(this);
		adapter = new BillDetailAdapter(this);
		listview.setAdapter(adapter);

		reFresh();
	}

	private void reFresh() {
		getWeekBill(type, 0, calendar);
	}

	/**
	 * 是否能翻页
	 */
	private void setIsMore(boolean enbale) {
		// An empty list shows no footer and allows only pull-down. Otherwise pull-up (Mode.BOTH)
		// is offered while more may exist, and the 没有更多了 footer shows once it may not.
		if (adapter.getCount() == 0) {
			footerView.setVisibility(View.GONE);
			listview.setMode(Mode.PULL_FROM_START);
		} else if (enbale) {
			footerView.setVisibility(View.GONE);
			listview.setMode(Mode.BOTH);
		} else {
			footerView.setVisibility(View.VISIBLE);
			footTv.setText("没有更多了");
			listview.setMode(Mode.PULL_FROM_START);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.billLeft:
			// Steps the calendar back one week with the weekday kept; the request then derives
			// that week's Monday and Sunday.
			calendar.add(Calendar.WEEK_OF_YEAR, -1);
			getWeekBill(type, 0, calendar);
			break;
		case R.id.billRight:
			// Another week loads from its first page, as a pull-down does.
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
			getWeekBill(type, 0, calendar);
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Util.PullListViewUtils.setPullDownTime(this, refreshView);
		getWeekBill(type, 0, calendar);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		int len = adapter.getCount();
		// A count that is not a multiple of ten means the last page came back short (e.g. 23
		// items), so no request is sent. The delayed call only ends the pull animation after one
		// second.
		if (len % 10 != 0) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					listview.onRefreshComplete();
				}
			}, 1000);

		} else {
			// With a full list, one less than the item count is sent as pageNo (e.g. 20 items give
			// 19). This local shadows the page field.
			int page = len - 1;
			getWeekBill(type, page, calendar);
		}
	}

	/**
	 * 获取指定日期所在周的第一天（周一）
	 * 
	 * @param date
	 * @return
	 */
	public static Date getFirstDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTime(date);
		// With Monday as the first day, this moves to that week's Monday. The time of day is kept,
		// but callers format only the date.
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		Date time = c.getTime();
		return time;
	}

	/**
	 * 获取指定日期所在周的最后一天（周日），isAdd为true时再加一天
	 */
	public static Date getLastDayOfWeek(Date date, boolean isAdd) {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTime(date);
		// Monday is 2, so this sets day 8, which the lenient calendar carries six days past the
		// week's Monday; isAdd then moves one more day.
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek() + 6);
		if (isAdd) {
			c.add(Calendar.DATE, 1);
		}
		return c.getTime();
	}

	private void getWeekBill(final int type, final int page, final Calendar calendar) {
		this.page = page;
		try {
			JSONObject param = new JSONObject();
			param.put("action", "withdrawAction");
			param.put("method", "getWeekMoneyAndAccount");
			param.put("taxiId", TaxiState.Driver.id);
			// A date on a Wednesday gives a range from that week's Monday 00:00:00 to its Sunday
			// 23:59:59.
			param.put("startDate", yyyymmdd.format(getFirstDayOfWeek(calendar.getTime())) + " 00:00:00");
			param.put("endDate", yyyymmdd.format(getLastDayOfWeek(calendar.getTime(), false)) + " 23:59:59");
			param.put("pageNo", page);
			param.put("pageSize", 10);
			param.put("type", type);
			showLoadingDialog("");
			XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
				// Number of bills in this response. It stays 0 on an error code or a parse
				// failure, and onComplete reads 0 as no more pages.
				private int size = 0;

				@Override
				public void onSuc(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						int error = jo.getInt("error");
						if (error == 0) {
							JSONObject data = jo.getJSONObject("data");
							String paidMoney = data.getString("paidMoney");
							setTimesTv(calendar);
							moneyNumber.setText(MyMoneyInfoActivity.getPrice(paidMoney));
							List<BillDetaiBean> bills = XGsonUtil.getListFromJson(false, data.getJSONArray("datas")
									.toString(), BillDetaiBean.class);
							if (bills != null) {
								size = bills.size();
								// Merged pages come from separate requests, so the whole list is
								// re-sorted after every append.
								if (page == 0) {
									adapter.setDatas(bills);
								} else {
									adapter.addDatas(bills);
								}
								Collections.sort(adapter.getDatas(), comparator);
								adapter.notifyDataSetChanged();

							}

						} else {
							SysDeug.logE("getWeekMoneyAndAccount error-> " + jo.getString("errormsg"));
						}
					} catch (Exception e) {
						// A parse failure resets the screen to an empty week with a zero total.
						moneyNumber.setText("0.00");
						setTimesTv(calendar);
						adapter.setDatas(null);
						adapter.notifyDataSetChanged();
						e.printStackTrace();
					}

				}

				@Override
				public void onComplete() {
					super.onComplete();
					listview.onRefreshComplete();
					cancelLoadingDialog();
					// For example, a batch of 10 that fills the list to 20 keeps pull-up on, while
					// a batch of 3 that brings it to 23 shows the footer.
					if (size == 0) {
						setIsMore(false);
					} else {
						setIsMore(adapter.getCount() % 10 == 0 ? true : false);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	private void setTimesTv(Calendar calendar) {
		// The heading puts the WEEK_OF_YEAR number on one line and the Monday~Sunday range below
		// it.
		String times = "第" + calendar.get(Calendar.WEEK_OF_YEAR) + "周\n" + yymmdd.format(getFirstDayOfWeek(calendar.getTime())) + "~"
				+ yymmdd.format(getLastDayOfWeek(calendar.getTime(), false));
		timeTv.setText(times);
	}

	/**
	 * Ties the three tab layouts to selection. A tab's index is the type code sent to the server.
	 */
	class ViewTabControll implements OnClickListener {
		private ViewTab[] tabs = new ViewTab[3];

		public ViewTabControll() {
			tabs[0] = new ViewTab(R.id.allLayout, R.id.allLine, R.id.allTv);
			tabs[1] = new ViewTab(R.id.shouruLayout, R.id.shouruLine, R.id.shouruTv);
			tabs[2] = new ViewTab(R.id.zhichuLayout, R.id.zhichuLine, R.id.zhichuTv);
			tabs[0].setOnClickListener(this);
			tabs[1].setOnClickListener(this);
			tabs[2].setOnClickListener(this);
			setSelect(0);
		}

		public void setSelect(int index) {
			for (int i = 0; i < tabs.length; i++) {
				if (index == i) {
					tabs[i].onSelect();
				} else {
					tabs[i].unSelect();
				}
			}
		}

		/**
		 * Any view that is not the income or expense layout, the total layout included, maps to
		 * index 0.
		 */
		public int findIndexByView(View v) {
			int i = 0;
			switch (v.getId()) {
			case R.id.zhichuLayout:
				i = 2;
				break;
			case R.id.shouruLayout:
				i = 1;
				break;

			default:
				break;
			}
			return i;
		}

		@Override
		public void onClick(View v) {
			int index = findIndexByView(v);
			// Switching type keeps the current week and reloads from page 0.
			type = index;
			reFresh();
			setSelect(index);
		}

	}

	/**
	 * One tab's layout, underline and label. Selecting it turns the underline and label blue;
	 * deselecting it clears the underline and greys the label.
	 */
	class ViewTab {
		public View backView;
		public View line;
		public TextView backTv;

		public ViewTab(int back, int line, int backTv) {
			backView = findViewById(back);
			this.line = findViewById(line);
			this.backTv = (TextView) findViewById(backTv);
		}

		public void setOnClickListener(OnClickListener l) {
			backView.setOnClickListener(l);
		}

		public void onSelect() {
			line.setBackgroundColor(Color.parseColor("#1C6BBA"));
			backTv.setTextColor(Color.parseColor("#1C6BBA"));
		}

		public void unSelect() {
			line.setBackgroundColor(Color.TRANSPARENT);
			backTv.setTextColor(Color.parseColor("#dcd9d5"));
		}

	}

}
