/*
 * Shows the details of one taxi order over a map owned by the host activity: addresses, time,
 * forecast distance and price, and a lower panel for paying, rating or cancellation that is
 * switched by order state. The host calls initOrdersData once the view exists. It stores the
 * order, fills the text and map zoom, then picks a panel by bookState and sends result codes to
 * the host through mListener. A passenger grid backed by the shared lists field lets the driver
 * switch to another passenger's order through mActive and moves the drop-off marker. An event-bus
 * observer, registered in onAttach and removed in onDetach, posts through mHandler to switch to
 * the rating panel when the order is paid.
 */
package cn.com.valmevo.qcxtaxisj.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.activity.NewOrderDetailActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.bean.PerSonBean;
import cn.com.valmevo.qcxtaxisj.common.Config;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.interfaces.FragAdMessageListener;
import cn.com.valmevo.qcxtaxisj.order.OrdersDetailActive;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.GridSpacingItemDecoration;
import cn.com.valmevo.qcxtaxisj.util.LocalPreference;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.xc.lib.view.CircleImageView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义订单详情界面
 */

public class NewOrderDetailFragment extends BaseFragment implements
		View.OnClickListener, FragAdMessageListener, RatingBar.OnRatingBarChangeListener {
	private static final String TAG = NewOrderDetailFragment.class
			.getSimpleName();
	private TextView startPoint; // 起点
	private TextView endPoint; // 终点

	private ImageView call_image; // 打电话
	private TextView time;
	private TextView travel;
	private TextView mileage_text; // 里程
	private TextView length_text; // 时长
	private TextView price_text;

	private TextView faqif_btn_text; // 非现金发起者出票
	private TextView xianjins_btn_text; // 非现金
	private TextView cuikuan; // 催款

	private LinearLayout payLayout;// 支付页面

	private LinearLayout pingjiaLayout;// 评价页面
	private RatingBar ratingBar; // 评分控件

	private TextView pingjiaBtn; // 评价
	/**
	 * Last star count picked by the user; 0 means nothing picked, which makes the rating button
	 * show a toast instead of submitting.
	 */
	private float starnum = 0; // 评价
	private LinearLayout bglayout;

	private TextView qxContent; // 订单取消
	private TextView qxTime;
	private TextView mWhy;
	private LinearLayout quxiao_layout;

	private LinearLayout headerLayout;
	private RecyclerView mRecyclerView;
	public RecyclerViewGridAdapter mAdapter;

	private LinearLayout detailLayout; // 地图覆盖层
	private BaiduMap mBaidumap;

	private MapView mMapView;

	private TextView cuikuanView;

	/**
	 * Index into lists of the passenger whose drop-off marker is drawn; it is reset to 0 in
	 * initRecourse and by result code 2822.
	 */
	private int selectIndex = 0;

	private Marker manMarker; // 乘客
	/**
	 * Order currently shown; it stays null until initOrdersData runs, and the click handlers and
	 * the state observer dereference it.
	 */
	private BookBean book;
	/**
	 * Passenger list taken from the fragment arguments and read directly by the grid adapter;
	 * updateAdapter appends to it, so it must be non-null and mutable.
	 */
	private List<PerSonBean> lists;
	private BitmapDescriptor man1 = BitmapDescriptorFactory
			.fromResource(R.mipmap.track_map_end);
	/**
	 * Latest car position pushed while the order is in state 5 or 6; see updateCarLocationInfo.
	 */
	private double carLat = 0;
	private double carLng = 0;

	private EditText content;

	/**
	 * Whether tapping a passenger in the grid loads that passenger's order; true for states 5, 6,
	 * 7 and 12, false for 4, 8, 10 and 11.
	 */
	private boolean isClick;

	/**
	 * Static id of the order last passed to initOrdersData, or 0 when the id is null.
	 */
	public static long bookId = 0;

	private ImageView gpsImg;

	private String carType;

	/**
	 * Taxi id from the arguments, sent with passenger-info requests for cancelled or failed
	 * orders.
	 */
	private long taxtid;

	private FragAdMessageListener mListener;

	/**
	 * Shared request object taken from the activity's static field; it may be null, so most calls
	 * check it first.
	 */
	private OrdersDetailActive mActive;

	private BitmapDescriptor che = BitmapDescriptorFactory
			.fromResource(R.mipmap.track_map2_che);

	private Message msg = new Message();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement FragAdMessageListener.
		mListener = (FragAdMessageListener) activity;
		mActive = NewOrderDetailActivity.mDetailActive;
		// The map view lives in the activity layout, not in this fragment's layout, so the
		// activity's content must already be set.
		mMapView = (MapView) activity.findViewById(R.id.map);

		// Paired with deleteObserver in onDetach so that a detached fragment gets no state events.
		EventBus.getInstance().addObserver("book_state_change_YXC_LOGIC", stateChangeYXCObserver);
		// getArguments must be non-null and hold "taxtid" and "lists", otherwise this throws.
		taxtid = getArguments().getLong("taxtid");
		lists = (List<PerSonBean>) getArguments().getSerializable("lists");
		// If the map view is missing, the resulting exception is logged and mBaidumap stays null,
		// which later breaks initOrdersInfo and mapOverlayMaker.
		try {
			mBaidumap = mMapView.getMap();
		} catch (Exception e) {
			Log.i(TAG, "初始化mBaidumap失败");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_order_detail_f, container,
				false);
		headerLayout = (LinearLayout) findView(R.id.gridLayout, view);

		detailLayout = (LinearLayout) findView(R.id.detailLayout, view);

		quxiao_layout = (LinearLayout) findView(R.id.quxiao_layout, view);
		payLayout = (LinearLayout) findView(R.id.payLayout, view);
		pingjiaLayout = (LinearLayout) findView(R.id.pingjiaLayout, view);
		bglayout = (LinearLayout) findView(R.id.bg, view);
		startPoint = (TextView) findView(R.id.start_text, view);
		endPoint = (TextView) findView(R.id.end_text, view);

		call_image = (ImageView) findView(R.id.call_image, view);
		time = (TextView) findView(R.id.time_text, view);
		travel = (TextView) findView(R.id.ordernum_text, view);
		mileage_text = (TextView) findView(R.id.mileage_text, view);
		length_text = (TextView) findView(R.id.length_text, view);
		price_text = (TextView) findView(R.id.price_text, view);

		faqif_btn_text = (TextView) findView(R.id.faqif_btn_text, view);
		xianjins_btn_text = (TextView) findView(R.id.xianjins_btn_text, view);

		ratingBar = (RatingBar) findView(R.id.ratingBar, view);

		pingjiaBtn = (TextView) findView(R.id.pingjiaBtn, view);

		qxContent = (TextView) findView(R.id.state, view);
		qxTime = (TextView) findView(R.id.when, view);
		mWhy = (TextView) findView(R.id.why, view);
		cuikuanView = (TextView) findView(R.id.cuikuan_textview, view);
		cuikuan = (TextView) findView(R.id.cuikuan, view);
		
		// Like the map, the GPS button belongs to the activity layout; initOrdersData toggles it
		// per state.
		gpsImg = (ImageView)getActivity().findViewById(R.id.gpsImg);

		// In a RatingBar progress drawable, layer 2 is the filled-star layer, so only chosen stars
		// take the orange tint.
		LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(Color.parseColor("#f5a243"),
				PorterDuff.Mode.SRC_ATOP);

		call_image.setOnClickListener(this);
		faqif_btn_text.setOnClickListener(this);
		xianjins_btn_text.setOnClickListener(this);
		ratingBar.setOnRatingBarChangeListener(this);
		pingjiaBtn.setOnClickListener(this);
		cuikuan.setOnClickListener(this);
		// initView hides every panel until order data arrives; initRecourse must run before
		// initOrdersData because updateAdapter uses mAdapter.
		initView();
		initRecourse();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 非现金发起者出票
		case R.id.faqif_btn_text:
			mListener.backForResult(2565, true);
			break;
		// Records an offline or cash payment for the current order straight away, with the voice
		// prompt turned off; it requires book to be set.
		case R.id.xianjins_btn_text:
			// 线下收款
			if (TaxiApp.self != null) {
				TaxiApp.setIsplayvoice(false);
			}
			
			try {
				if (mActive != null&&book.getId() != null) {
					mActive.LineReceivables(book.getId());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.cuikuan:
			// 催款
			mListener.backForResult(2563, true);
			if (mActive != null) {
				mActive.pressForMoney(book.getId(), true);
			}
			break;
		case R.id.pingjiaBtn:
			if (starnum != 0) {
				// The driver id comes from the session; Long.valueOf throws NumberFormatException
				// if it is missing or not numeric. This local variable hides the taxtid field.
				String driverStr = new SessionAdapter(getActivity())
						.get("_TAXI_ID");
				long taxtid = Long.valueOf(driverStr);
				mActive.evaluate(book.getId(), taxtid + "", starnum);
			} else {
				ToastUtil.show(getActivity(), "请选择星级后提交");
			}
			break;
		case R.id.call_image:
			// ACTION_CALL dials directly and needs the CALL_PHONE permission; nothing happens when
			// the order has no contact phone.
			if (book.getContactPhone() != null) {
				Intent localIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + book.getContactPhone()));
				startActivity(localIntent);
			}
			break;
		}
	}

	@Override
	protected void initRecourse() {
		// The grid is built in code and added to headerLayout, with margins of 9 and 10 dp
		// converted to pixels by density.
		mRecyclerView = new RecyclerView(getActivity());
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setBackgroundColor(Color.rgb(244, 244, 244));
		LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		typeParams.setMargins((int) (9 * density), 0, (int) (10 * density), 0);
		headerLayout.addView(mRecyclerView, typeParams);

		// Four passengers per row, and the spacing decoration uses the same column count.
		mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
		// 为mRecyclerView设置适配器
		mRecyclerView.setAdapter(mAdapter = new RecyclerViewGridAdapter(
				getActivity()));
		mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 1, true));
		
		selectIndex=0;
	}

	@Override
	protected void executeReq() {

	}

	@Override
	protected void handlerPassMsg(int target, Object obj) {

	}

	@Override
	protected void initData() throws JSONException {
	}

	// 线下收款
	private void lineReceivablesDialog() {
		boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
		// The dialog style follows the current theme, where theme 0 is treated as light.
		Dialog.Builder builder = new SimpleDialog.Builder(
				isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {

			@Override
			protected void onBuildDone(Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Captures the amount field when the dialog is built, so the positive action can
				// read it later.
				content = (EditText) dialog.findViewById(R.id.content);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);

				// An empty amount only shows a toast. A non-empty amount triggers the same
				// LineReceivables request as the cash button; the amount itself is not sent.
				if (content.length() != 0) {
					TaxiApp.setIsplayvoice(false);
					try {
						if (mActive != null) {
							mActive.LineReceivables(book.getId());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(getActivity(), "金额不能为空");
				}
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}

		};

		((SimpleDialog.Builder) builder).title("提示框").contentView(R.layout.rece_m_dialog)
				.positiveAction("确认").negativeAction("取消");

		DialogFragment fragment = DialogFragment.newInstance(builder);
		// Not cancellable, so the dialog closes only through its two buttons.
		fragment.setCancelable(false);
		fragment.show(getActivity().getSupportFragmentManager(), null);
	}

	/**
	 * 订单详情初始化入口
	 * 
	 * @param isShow
	 * @param book
	 */
	public void initOrdersData(boolean isShow, BookBean book) {
		// Fills the shared fields first, then lets the state switch choose the panel,
		// TaxiApp.isOrder, the grid clickability and the host notifications. Requires onCreateView
		// to have run, because it touches the views directly.
		this.book = book;
		bookId = book.getId() instanceof Long ? book.getId() : 0;
		initOrdersInfo(book);
		Log.i(TAG, "initOrdersData:bookState->"+book.getBookState());
		// States not listed here fall to default and only get the common text and the final 2564
		// notification.
		switch (book.getBookState()) {
		case 5:
			isClick = true;
			TaxiApp.isOrder = 0;
			// The values 0 and 8 are View.VISIBLE and View.GONE, so only states 5 and 6 show the
			// GPS button.
			gpsImg.setVisibility(0);
			initView();
			updateAdapter(book);
			break;
		case 6: // ----------------------------------已定单
			TaxiApp.isOrder = 1;
			isClick = true;
			gpsImg.setVisibility(0);
			initView();
			updateAdapter(book);
			break;
		case 7:
			isClick = true;
			TaxiApp.isOrder = 1;
			gpsImg.setVisibility(8);
			updateAdapter(book);
			// Shows the payment panel in reminder mode before telling the host 2566.
			backForResult(2823, true);
			mListener.backForResult(2566, true);
			break;
		case 12: // --------------------------------------乘客上车
			TaxiApp.isOrder = 1;
			isClick = true;
			gpsImg.setVisibility(8);
			passgersOnTheTrainView();
			updateAdapter(book);
			mListener.backForResult(2566,
					true);
			break;
		case 10: // ----------------------------------------已支付
			isClick = false;
			TaxiApp.isOrder = 1;
			gpsImg.setVisibility(8);
			updateAdapter(book);
			evaluateView();
			
			// Inside case 10 the state is always 10, so this branch always turns the voice prompt
			// on.
			if (book.getBookState() > 2) {
				TaxiApp.isplayvoice = true;
			} else {
				TaxiApp.isplayvoice = false;
			}

			// getIsPlP 0 means the order is not rated yet, so the bar is editable; otherwise the
			// stored rating is shown read-only with no submit button.
			if (book.getIsPlP() == 0) {
			
				pingjiaBtn.setVisibility(View.VISIBLE);
				ratingBar.setIsIndicator(false);
			} else {
				pingjiaBtn.setVisibility(View.GONE);
				ratingBar.setIsIndicator(true);
				ratingBar.setRating(book.getPlResult());
			}
			mListener.backForResult(2561,
					true);
			if (mActive != null) {
				mActive.getTrajectory(book.getId(), true);
			}
			mListener.backForResult(2566, true);
			break;
		case 11:
			
			TaxiApp.isOrder = 1;
			isClick = false;
			gpsImg.setVisibility(8);
			updateAdapter(book);
			evaluateSuccessView();
			ratingBar.setRating(book.getPlResult());

			if (mActive != null) {
				mActive.getTrajectory(book.getId(), true);
			}

			mListener.backForResult(2566, true);

			break;
		case 4:  //---------------------选中已取消订单
		
			TaxiApp.isOrder = 1;
			isClick = false;
			gpsImg.setVisibility(8);
			mListener.backForResult(2561, true);
			mListener.backForResult(2566, true);
			orderExecuteFailsView();
			// Book types 22 and 12 request passenger info here; when isOrderType is also set, the
			// request below runs a second time.
			if (book.getBookType() == 22 || book.getBookType() == 12) {
				try {
					if (mActive != null) {
						mActive.getPassgersInfo(book.getId(), taxtid, false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			qxContent.setText("订单已取消");
			// Maps the numeric reason code to text; unknown codes give an empty string.
			mWhy.setText(getreson(book.getReason()));
			try {
				NewOrderDetailActivity.isRefresh = true;
				if (NewOrderDetailActivity.isOrderType) {
					mActive.getPassgersInfo(book.getId(), taxtid, false);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case 8: //-----------------选中执行失败订单
			
			Log.i(TAG, "isOrderType->"+NewOrderDetailActivity.isOrderType);
			TaxiApp.isOrder = 1;
			isClick = false;
			gpsImg.setVisibility(8);
			LocalPreference.getInstance(getActivity()).setInt("isOrder", 1);
			mListener.backForResult(2561, true);
			mListener.backForResult(2566, true);
			orderExecuteFailsView();
			qxContent.setText("订单执行失败");
			mWhy.setText(getreson(book.getReason()));
			// Only failed orders fill the time line; cancelled orders leave qxTime as it was.
			qxTime.setText(book.getCancellation_time() + "订单执行失败");

			try {
				NewOrderDetailActivity.isRefresh = true;
				if (NewOrderDetailActivity.isOrderType) {
					mActive.getPassgersInfo(book.getId(), taxtid, false);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		
			break;
		default:
			break;
		}
		
		// isShow hides the grey backdrop again after a panel view may have shown it.
		if (isShow) {
			bglayout.setVisibility(View.GONE);
		}
		// Every state, including default, ends by telling the host 2564.
		mListener.backForResult(2564, true);
	}

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private void initOrdersInfo(BookBean book) {
		ETLog.d(TAG, "initOrdersInfo:book->"+book.getEndLatitude());
		ETLog.d(TAG, "initOrdersInfo:book->"+book.getEndLongitude());
		
		// A null use time shows an empty string.
		String useTime = book.getUseTime() != null ? format.format(book.getUseTime()) : "";
		time.setText(useTime);
		travel.setText("乘客出行" + book.getCall_number() + "次");
		startPoint.setText(book.getStartAddress());
		endPoint.setText(book.getEndAddress());
		carType = "预约打车";
		// Throws NumberFormatException if the forecast distance is not an integer string. Example:
		// 12345 becomes 12.3 through changlength.
		double distance = changlength(Integer.parseInt(book
				.getForecastDistance()));
		String dis = String.valueOf(distance);
		// 下去单位为分，转换成元 ---------------------------------------------------------
		String pric = Util.getDecimal("0.00", false,
				Integer.valueOf(book.getForecastPrice()) / 100.0);
		double proc = getNumber(pric);
		price_text.setText(String.format("%.2f", proc) + "元");
		Log.d(TAG,
				String.format("%.2f", proc) + "=================>"
						+ book.getPrice() / 100.0);

		String length = book.getTimeLong();
		mileage_text.setText(dis + "公里");
		length_text.setText(length + "分钟");

		// Coordinates are stored as integers scaled by a million, so 31230416 becomes 31.230416
		// degrees.
		LatLng cenpt = new LatLng(book.getEndLatitude() / 1000000.0,
				book.getEndLongitude() / 1000000.0);

		// Below 5 km zoom 15, strictly between 5 and 25 zoom 14, otherwise zoom 13; exactly 5 km
		// falls into the last branch.
		if (distance < 5) {
			mBaidumap.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().target(cenpt)
							.zoom(15f).build()));
		} else if (5 < distance && distance < 25) {
			mBaidumap.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().target(cenpt)
							.zoom(14f).build()));
		} else {
			mBaidumap.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().target(cenpt)
							.zoom(13f).build()));
		}
		// When there is no use time, the current time is used. The call button is hidden when
		// Util.compareTimeToSecond returns true for that time formatted to seconds.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		Date useTimes = null;
		if (book.getUseTime() instanceof Date) {
			useTimes = book.getUseTime();
		} else {
			useTimes = calendar.getTime();
		}

		try {
			boolean isTime = Util.compareTimeToSecond(df.format(useTimes),
					getActivity());
			if (isTime) {
				if (call_image != null) {
					call_image.setVisibility(View.GONE);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void updateAdapter(BookBean book) {
		// Adds a grid entry for this order's passenger unless an entry with the same passenger id
		// exists. A null id on either side throws when unboxed. Example: if the list already holds
		// 1001 and the book's passenger is 1001, the method returns without refreshing.
		Long currentPassgerId = book.getPassengerId();
		PerSonBean mBean = new PerSonBean();
		mBean.setPassengerId(book.getPassengerId());
		mBean.setOrderId(book.getId() + "");
		for (PerSonBean item : lists) {
			Long comparePassgerId = item.getPassengerId();
			if (currentPassgerId.longValue() == comparePassgerId.longValue())
				return;
		}

		lists.add(mBean);
		mAdapter.notifyDataSetChanged();

	}

	public int getSelectIndex() {
		return selectIndex;
	}

	/**
	 * Handles panel codes 1, 3 and 2817 to 2823; any other code, including 2561 and 2562 sent by
	 * the view helpers below, has no effect here.
	 */
	@Override
	public void backForResult(int result, boolean isBook) {

		switch (result) {
		case 1:
			Log.i(TAG, "passgersOnTheTrainView");
			passgersOnTheTrainView();
			break;
		case 3:
			payLayout.setVisibility(View.GONE);
			pingjiaLayout.setVisibility(View.GONE);
			break;
		case 2817:
			initView();
			break;
		case 2818:
			passgersOnTheTrainView();
			break;
		case 2819:
			evaluateView();
			break;
		case 2820:
			evaluateSuccessView();
			break;
		case 2821:
			orderExecuteFailsView();
			break;
		case 2822:
			selectIndex = 0;
			// Redraws the drop-off marker of the first passenger.
			mapOverlayMaker(selectIndex);
			break;
		case 2823:
			// Payment panel in reminder mode: the reminder text and button are shown, and both
			// cash-handling buttons are hidden.
			payLayout.setVisibility(View.VISIBLE);
			cuikuanView.setVisibility(View.VISIBLE);
			cuikuan.setVisibility(View.VISIBLE);
			xianjins_btn_text.setVisibility(View.GONE);
			faqif_btn_text.setVisibility(View.GONE);
			break;

		}
	}

	@Override
	public void backCarLatLng(double lat, double lng) {

	}

	/**
	 * Each panel helper sets all four panels, so calling one after another never leaves two panels
	 * visible. This one shows the cancelled or failed block over the backdrop.
	 */
	private void orderExecuteFailsView() {
		payLayout.setVisibility(View.GONE);
		pingjiaLayout.setVisibility(View.GONE);
		bglayout.setVisibility(View.VISIBLE);
		quxiao_layout.setVisibility(View.VISIBLE);
		backForResult(2561, true);
		ratingBar.setRating(0f);
	}

	/**
	 * While the passenger is on board, only the payment panel is shown.
	 */
	private void passgersOnTheTrainView() {
		payLayout.setVisibility(View.VISIBLE);
		pingjiaLayout.setVisibility(View.GONE);
		bglayout.setVisibility(View.GONE);
		quxiao_layout.setVisibility(View.GONE);
		backForResult(2561, true);
		ratingBar.setRating(0f);
	}

	/**
	 * Editable rating starting at zero; starnum keeps any earlier user pick, because programmatic
	 * changes are ignored by onRatingChanged.
	 */
	private void evaluateView() {
		quxiao_layout.setVisibility(View.GONE);
		payLayout.setVisibility(View.GONE);
		pingjiaLayout.setVisibility(View.VISIBLE);
		bglayout.setVisibility(View.GONE);
		backForResult(2561, true);
		pingjiaBtn.setVisibility(View.VISIBLE);
		ratingBar.setIsIndicator(false);
		ratingBar.setRating(0f);
	}

	/**
	 * Read-only rating that keeps whatever value the caller set.
	 */
	private void evaluateSuccessView() {
		quxiao_layout.setVisibility(View.GONE);
		payLayout.setVisibility(View.GONE);
		pingjiaLayout.setVisibility(View.VISIBLE);
		bglayout.setVisibility(View.GONE);
		backForResult(2561, true);
		pingjiaBtn.setVisibility(View.GONE);
		ratingBar.setIsIndicator(true);
	}

	private void initView() {
		quxiao_layout.setVisibility(View.GONE);
		payLayout.setVisibility(View.GONE);
		pingjiaLayout.setVisibility(View.GONE);
		bglayout.setVisibility(View.GONE);
		backForResult(2562, true);
		ratingBar.setRating(0f);
		ratingBar.setIsIndicator(false);
	}

	// 转换公里和米 -------------------------------------
	private double changlength(int num) {
		DecimalFormat df = new DecimalFormat("#.#");
		if (num < 50)
			return 0;
		return Math.round((double) num / (double) 100) / (double) 10;
	}

	// 更新车辆位置信息 ------------------
	public void updateCarLocationInfo(JSONObject result) throws JSONException {
		if (result != null && book != null) {
			if (book.getBookState() == 6) {
				Log.i(TAG, "updateCarLocationInfo->" + result);
				if (result.has("mobile")) {
					String shijianString = result.get("mobile").toString();
					if (length_text != null)
						length_text.setText(shijianString + "分钟");
				} else {
					if (length_text != null)
						length_text.setText("0分钟");
				}
			}

			if (book.getBookState() == 6 || book.getBookState() == 5) {
				if (result.has("latitude")) {
					carLat = Double.valueOf(result.get("latitude").toString());
				}
				if (result.has("longitude")) {
					carLng = Double.valueOf(result.get("longitude").toString());
				}
				if ((TaxiApp.self.lat != 0)
						&& (TaxiApp.self.lng != 0)) {
				}
			}
		}
	}

	/* 隐藏手机号中间部分 */
	private String hidePhoneNum(String str) {
		StringBuilder sb = new StringBuilder();
		int truesize = 0;
		for (int i = 0; i < str.length(); i++) {
			if (i > 2 && i < str.length() - 3) {
				if (truesize < 3)
					sb.append("*");
				truesize++;
			} else {
				char sc = str.charAt(i);
				sb.append(sc);
			}
		}
		return sb.toString();
	}

	/* 隐藏pop手机号 */
	private String hidePopPhoneNum(String str) {
		StringBuilder sb = new StringBuilder();
		int truesize = 0;
		for (int i = 0; i < str.length(); i++) {
			if (i < str.length() - 3) {
				if (truesize < 2)
					sb.append("*");
				truesize++;
			} else {
				char sc = str.charAt(i);
				sb.append(sc);
			}
		}
		return sb.toString();
	}

	// 行程结束在地图上状态
	private void mapOverlayMaker(int selectIndex) {
		Log.i(TAG, "mapOverlayMaker->"+selectIndex);
		if(lists.size() ==0){
			return;
		}
		Integer endLng = -1;
		Integer endLat = -1;
		Log.i(TAG, "lists->"+lists.size());
		if (lists.size() > 1) {
			
			PerSonBean bean = lists.get(selectIndex);
			endLat = bean.getEndlat() instanceof Integer ? bean.getEndlat()
					: -1;
			endLng = bean.getEndlng() instanceof Integer ? bean.getEndlng() : -1;
		} else {
			endLat = book.getEndLatitude();
			endLng = book.getEndLongitude();
		}
		
		ETLog.d(TAG, "endLat->"+endLat);
		ETLog.d(TAG, "endLng->"+endLng);

		if (endLat != -1 && endLng != -1) {
			// clear removes every overlay on the map, not only the previous passenger marker.
			mBaidumap.clear();
			LatLng onell = new LatLng(endLat / 1000000.0,
					endLng / 1000000.0);
			OverlayOptions oneman = new MarkerOptions().position(onell).icon(
					man1);
			if (manMarker != null) {
				manMarker.remove();
			}
			manMarker = (Marker) mBaidumap.addOverlay(oneman);
			movelatlng(onell);

		}

	}

	/**
	 * 使地图可跟随移动--单个位置状体
	 * 
	 * @param l
	 */
	private void movelatlng(LatLng l) {
		// Moves the map centre with animation and keeps the current zoom.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(l);
		mBaidumap.animateMapStatus(u);
	}

	/**
	 * Any parse failure, including null input, gives 0.0.
	 */
	private double getNumber(String et) {
		double doublenum = 0.00;
		try {
			doublenum = Double.parseDouble(change(et));
		} catch (Exception e) {
		}
		return doublenum;
	}

	/** 空串补为0，以小数点开头的补前导0 */
	private String change(String str) {
		if (str.equals("")) {
			str = "0";
		} else if (str.startsWith(".")) {
			str = "0" + str;
		}

		return str;
	}

	/**
	 * 更多取消原因
	 */
	private String getreson(String nums) {
		String reson = "";
		int num = 0;
		try {
			num = Integer.parseInt(nums);
		} catch (Exception e) {
		}
		if (num == 2048) {
			reson = Config.resonlist[0];
		} else if (num == 1024) {
			reson = Config.resonlist[1];
		} else if (num == 512) {
			reson = Config.resonlist[2];
		}
		return reson;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Only user touches are stored, so setRating calls from the panel helpers never change
		// starnum.
		if (fromUser) {
			starnum = rating;
		}
	}

	public List<PerSonBean> getLists() {
		return lists;
	}

	/**
	 * The adapter reads this field directly, so it sees a replaced list, but no refresh is
	 * triggered here.
	 */
	public void setLists(List<PerSonBean> lists) {
		this.lists = lists;
	}

	/**
	 * 乘客信息
	 * 
	 */
	public class RecyclerViewGridAdapter extends
			RecyclerView.Adapter<RecyclerViewGridAdapter.ViewHolder>
			implements View.OnClickListener {
		private Context context;

		public int getSelect() {
			return select;
		}

		public void setSelect(int select) {
			this.select = select;
		}

		/**
		 * Overwritten with the position on every bind, so it holds the last bound row, not the
		 * tapped one.
		 */
		private int select; // 选择的位置

		public RecyclerViewGridAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View mView;
			mView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.poolgradview_item, parent, false);
			// One shared listener for all rows; the row is identified by the position stored as
			// its tag.
			mView.setOnClickListener(this);
			ViewHolder mViewHolder = new ViewHolder(mView);
			return mViewHolder;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			select = position;
			// The position tag is read back in onClick and by findViewWithTag when the rows are
			// recoloured.
			holder.mView.setTag(position);
			PerSonBean bean = lists.get(position);
			holder.tv_title.setText(hidePhoneNum(bean.getPassengerId() + ""));

			// On bind, the first row is always styled as selected, whatever selectIndex holds.
			if (position == 0) {
				holder.check_img.setImageResource(R.mipmap.sanjiaox);
				holder.tv_title.setTextColor(context.getResources().getColor(
						R.color.main_title));
			} else {
				holder.check_img.setImageResource(R.mipmap.sanjiaox2);
				holder.tv_title.setTextColor(Color.parseColor("#8A8A8A"));
			}
			Log.i(TAG, "dis->" + bean.getRouteDis());
				holder.iv_img.setImageResource(R.mipmap.man_1);
		}

		@Override
		public int getItemCount() {
			return lists == null ? 0 : lists.size();
		}

		@Override
		public void onClick(View v) {
			// Taps are ignored for paid, rated, cancelled and failed orders.
			if (isClick) {
				selectIndex = (int) v.getTag();
				PerSonBean bean = lists.get(selectIndex);
				mListener.backForResult(2563,
						true);
				String temp = bean.getOrderId();
				if (temp != null && !temp.equals("")) {
					// Loads the tapped passenger's order; rows without an order id are ignored.
					mActive.getNewBook(Long.valueOf(temp), false);
					if (lists.size() > 1) {
						for (int i = 0; i < lists.size(); i++) {
							// Recolours rows by their position tag so that only the tapped row
							// looks selected.
							View item = mRecyclerView.findViewWithTag(i);
							ImageView check_img = (ImageView) item
									.findViewById(R.id.check_img);
							TextView tv_title = (TextView) item
									.findViewById(R.id.tv_title);

							if (i == selectIndex) {
								check_img
										.setImageResource(R.mipmap.sanjiaox);
								tv_title.setTextColor(context.getResources()
										.getColor(R.color.main_title));
							} else {
								check_img
										.setImageResource(R.mipmap.sanjiaox2);
								tv_title.setTextColor(Color.parseColor("#8A8A8A"));
							}

						}
					}
					mapOverlayMaker(selectIndex);

				}
			}
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			public TextView tv_title;
			public CircleImageView iv_img;
			public ImageView check_img;
			public View mView;

			public ViewHolder(View view) {
				super(view);
				mView = view;
				iv_img = (CircleImageView) view.findViewById(R.id.iv_img);
				tv_title = (TextView) view.findViewById(R.id.tv_title);
				check_img = (ImageView) view.findViewById(R.id.check_img);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Mirrors the registration in onAttach.
		EventBus.getInstance().deleteObserver("book_state_change_YXC_LOGIC", stateChangeYXCObserver);
	}

	
	/**
	 * Runs with the event payload. When the new state is 10 and the order's passenger id differs
	 * from TaxiState.Driver.id, it posts 0x68 so that the panel switch runs on the handler's
	 * thread. It requires book to be set.
	 */
	EventObserver stateChangeYXCObserver = new EventObserver() {
		public void update(Object data) {
			JSONObject object = (JSONObject) data;
			try {
				int state = object.getInt("bookState");
				long moblie = book.getPassengerId();
				Log.i(TAG, "stateChangeYXCObserver->"+state);

				switch (state) {
				case 10:
					if (moblie != TaxiState.Driver.id) {
						mHandler.sendEmptyMessage(0x68);
					}
					break;
				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Bound to the looper of the thread that created the fragment. Message 0x68 clears the
	 * activity refresh flag and shows the editable rating panel through code 2819.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x68:
				NewOrderDetailActivity.isRefresh = false;
				backForResult(
						2819,
						true);
				break;

			default:
				break;
			}
		}

	};
}
