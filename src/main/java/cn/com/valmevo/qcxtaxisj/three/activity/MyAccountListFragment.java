/*
 * Shows one account type as a paged list of records between two dates, with a total above it. The
 * dates live in the start and end TextViews' tags as int[]{year, zero-based month, day}; parseDate
 * turns them into request strings and check compares them. currentPage counts the pages loaded so
 * far: doNextPage asks for currentPage + 1 and appends, doRefresh asks for page 1 and replaces,
 * and prepareInitLoad empties the list and resets the count to 0. Pulling down refreshes, reaching
 * the last row loads the next page, and picking a valid date range reloads from page 1.
 */
package cn.com.valmevo.qcxtaxisj.three.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.MyAccount;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.datas.AccountTotle;
import cn.com.valmevo.qcxtaxisj.datas.AcountData;
import cn.com.valmevo.qcxtaxisj.library.datelibrary.DatePickerDialog;
import cn.com.valmevo.qcxtaxisj.library.pullrefresh.PullToRefreshBase;
import cn.com.valmevo.qcxtaxisj.library.pullrefresh.PullToRefreshListView;
import cn.com.valmevo.qcxtaxisj.three.adapter.MyAccountAdapter;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.TimeTool;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MyAccountListFragment extends Fragment implements View.OnClickListener{
	MyAccountAdapter adapter;
	PullToRefreshListView listView;
	ArrayList<MyAccount> datas;
	TextView startDate,endDate,totle,totleUnit,itemValue;
	AcountData accData;
	View footerView;
	/**
	 * Pages loaded so far; 0 means none, so the next page request is for page 1.
	 */
	private int currentPage = 0;
	/**
	 * Cleared after the first load so that later view creations in this instance do not load
	 * again.
	 */
	private boolean loadOnInit = false;
	private int showType;//1:余额 2：黔出行币 3：积分
	public static final int PAGE_SIZE = 10;
	
	
	/** For the system, which restores the pager's fragments with their arguments. */
	public MyAccountListFragment(){
	}

	/**
	 * The values also go into the arguments so onCreate can read them back when the fragment is
	 * rebuilt through the no-argument constructor.
	 */
	public MyAccountListFragment(int showType , boolean loadOnInit){
		this.showType = showType;
		this.loadOnInit = loadOnInit;
		Bundle args = new Bundle();
		args.putInt("showType", showType);
		args.putBoolean("loadOnInit", loadOnInit);
		setArguments(args);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showType = getArguments().getInt("showType");
		loadOnInit = getArguments().getBoolean("loadOnInit");
		accData = new AcountData( );
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = initView(inflater);
		// initData must follow initView because prepareInitLoad and doNextPage use the adapter,
		// list and footer that initView creates.
		if (loadOnInit){
			initData();
			loadOnInit = false;
		}
		return root;
	}
	
	private void initData() {
		prepareInitLoad();
		doNextPage();
	}

	private View initView(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.account_frag, null);
		
		startDate = (TextView)root.findViewById(R.id.acc_date_start);
		startDate.setOnClickListener(this);
		Calendar tmp = Calendar.getInstance();
		// The start date defaults to the first day of the current month; MONTH is zero-based, so
		// month index 2 with day 1 shows as "3-1".
		tmp.set(Calendar.DATE, 1);
		int[] weekAgo = new int[]{tmp.get(Calendar.YEAR),tmp.get(Calendar.MONTH),tmp.get(Calendar.DATE)};
		startDate.setTag(weekAgo);
		startDate.setText((weekAgo[1]+1)+"-"+weekAgo[2]);
		
		endDate = (TextView)root.findViewById(R.id.acc_date_end);
		endDate.setOnClickListener(this);
		tmp = Calendar.getInstance();
		int[] toDay = new int[]{tmp.get(Calendar.YEAR),tmp.get(Calendar.MONTH),tmp.get(Calendar.DATE)};
		endDate.setTag(toDay);
		endDate.setText((toDay[1]+1)+"-"+toDay[2]);
		totle = (TextView)root.findViewById(R.id.acc_totle);
		totleUnit= (TextView)root.findViewById(R.id.acc_totle_unit);
		itemValue= (TextView)root.findViewById(R.id.acc_item_lable);
		// Any showType other than 1 or 2 gets the third unit and label.
		if(showType==1){
			totleUnit.setText("元");
			itemValue.setText("金额(元)");
		}else if(showType == 2){
			totleUnit.setText("枚");
			itemValue.setText("黔出行币");
		}else{
			totleUnit.setText("个");
			itemValue.setText("积分");
		}
		listView = (PullToRefreshListView)root.findViewById(R.id.account_list);
		
		footerView = inflater.inflate(R.layout.listview_footer_layout, null);
		// Added as not selectable, and kept hidden until a next-page load shows it.
		listView.getRefreshableView().addFooterView(footerView, null, false);
		
		dismissFooterView();
		datas = new ArrayList<MyAccount>();
		
		adapter = new MyAccountAdapter(getActivity(),datas);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				doRefresh();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				doNextPage();
			}
		});
		return root;
	}

	protected void doRefresh() {
		String startDateStr = parseDate(startDate);
		String endDateStr = parseDate(endDate);
		// Set before the request, so a following doNextPage asks for page 2 whether or not this
		// load succeeds.
		currentPage = 1;
		accData.getMyAccountList(showType, startDateStr, endDateStr, currentPage, 
				new LoadCallback<AccountTotle>() {
			@Override
			public void onStart() {
				super.onStart();
				// Pulling is disabled while the request runs so another refresh cannot start;
				// complete turns pull-down back on.
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			@Override
			public void handle(AccountTotle param) {
				totle.setText(param.getTotlle());
				// Replaces the rows instead of appending, since this is page 1.
				datas.clear();
				datas.addAll(param.getDatas());
				adapter.notifyDataSetChanged();
			}
			@Override
			public void complete() {
				listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				listView.onRefreshComplete();
			}
			@Override
			public void error(Throwable e) {
				// On failure the total reads "0", but the rows already shown stay.
				totle.setText("0");
			}
		});
	}
	protected void doNextPage() {
		String startDateStr = parseDate(startDate);
		String endDateStr = parseDate(endDate);
		// currentPage grows only in handle, so a failed request is retried with the same page
		// number on the next call. Example: after prepareInitLoad currentPage is 0, this asks for
		// page 1, and success sets it to 1.
		accData.getMyAccountList(showType, startDateStr, endDateStr, currentPage + 1, 
				new LoadCallback<AccountTotle>() {
			@Override
			public void onStart() {
				super.onStart();
				showFooterView();
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			@Override
			public void handle(AccountTotle param) {
				currentPage ++;
				totle.setText(param.getTotlle());
				datas.addAll(param.getDatas());
				adapter.notifyDataSetChanged();
			}
			@Override
			public void complete() {
				listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				dismissFooterView();
			}
			@Override
			public void error(Throwable e) {
				totle.setText("0");
			}
		});
	}
	
	/**
	 * Builds "year-month-day" with the month made one-based and no zero padding, e.g. tag {y, 0,
	 * 5} gives "y-1-5"; any TextView other than the two date fields gives null.
	 */
	private String parseDate(TextView tv){
		String s = null;
		if(tv == startDate || tv == endDate){
			int[] selectDate = (int[]) tv.getTag();
			s = selectDate[0]+"-"+(selectDate[1]+1)+"-"+selectDate[2];
		}
		return s;
	}
	
	private void showFooterView(){
		TextView tv = (TextView) footerView.findViewById(R.id.listview_footer);
		tv.setVisibility(View.VISIBLE);
		tv.setText(getString(R.string.refreshing));
		View view = footerView.findViewById(R.id.refresh);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.refresh));
	}
	
	/**
	 * Hides only the spinner and the text; the footer row itself stays in the list.
	 */
	protected void dismissFooterView() {
		footerView.findViewById(R.id.refresh).setVisibility(View.GONE);
		footerView.findViewById(R.id.refresh).clearAnimation();
		footerView.findViewById(R.id.listview_footer).setVisibility(View.GONE);
	}
	
	
	@Override
	public void onClick(View v) {
		if( v == startDate || v == endDate){
			selectData((TextView)v);
		}
	}
	
	private void selectData(final TextView v ) {
		// The picker opens on the date currently stored in the clicked field's tag.
		int[] before = (int[]) v.getTag();
		final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog,
							int year, int month, int day) {
						int[] after = new int[] { year, month, day };
						// The new date is stored and shown before validation, so it stays even
						// when check fails.
						v.setTag(after);
						v.setText((month + 1) + "-" + day);
						// A valid range empties the list and loads page 1 through prepareInitLoad
						// and doNextPage; an invalid one only shows a toast.
						if (check()) {
							prepareInitLoad();
							doNextPage();
						} else {
							ToastUtil.show(getActivity(),"开始日期必须大于结束日期");
						}
						int[] selectStartDate = (int[]) startDate.getTag();
						String startDateStr = selectStartDate[0] + "-"
								+ (selectStartDate[1] + 1)
								+ "-" + selectStartDate[2];
						int[] selectEndDate = (int[]) endDate.getTag();
						String endDateStr = selectEndDate[0] + "-"
								+ (selectEndDate[1] + 1) + "-"
								+ selectEndDate[2];
						// The chosen range is logged on every pick, valid or not.
						BehaviorUtil.putAction(11001,startDateStr + "-"
								+ endDateStr);
					}
				}, before[0], before[1], before[2], false);
		datePickerDialog.show();
	}
	
	protected void prepareInitLoad() {
		if (datas == null) {
			datas = new ArrayList<MyAccount>();
		}
		datas.clear();
		adapter.notifyDataSetChanged();
		// Back to 0 so the next doNextPage requests page 1.
		this.currentPage = 0;
	}
	
	/**
	 * Returns true only when the end date is the same as or after the start date, both parsed with
	 * the TimeTool.f_accurate_day pattern; a parse failure returns false.
	 */
	private boolean check() {
		int[] selectStartDate = (int[]) startDate.getTag();
		String startDateStr = selectStartDate[0]+"-"+(selectStartDate[1]+1)+"-"+selectStartDate[2];
		int[] selectEndDate = (int[]) endDate.getTag();
		String endDateStr = selectEndDate[0]+"-"+(selectEndDate[1]+1)+"-"+selectEndDate[2];
		boolean result = false;
		try {
			SimpleDateFormat f = new SimpleDateFormat(TimeTool.f_accurate_day);
			result = f.parse(endDateStr).getTime() >= f.parse(startDateStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
