/*
 * Shows one ride order to the driver and moves it through its states. The order is loaded through
 * BookData, and initData redraws the whole screen from the order's state. The driver's boarding,
 * alighting, fee, rating and payment-reminder requests go to the server as JSON over TcpClient or
 * XTCPUtil. Boarding and alighting first reverse-geocode the driver's position from TaxiApp.self,
 * and the geocoder listeners then call dealBookAction with the address and fee figures. A
 * background thread posts message 102 every ten seconds while iscar is true, an EventBus observer
 * refetches the order when its state changes elsewhere, and pool types 12 and 22 also list their
 * passengers in a grid that can switch the shown order.
 */
package cn.com.valmevo.qcxtaxisj.order.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.BaseActivity;
import cn.com.valmevo.qcxtaxisj.FeiYongMingXiActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.adapter.PoolGradViewAdapter;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.bean.GetPriceBean;
import cn.com.valmevo.qcxtaxisj.bean.PerSonBean;
import cn.com.valmevo.qcxtaxisj.bean.PointBean;
import cn.com.valmevo.qcxtaxisj.bean.PriceBean;
import cn.com.valmevo.qcxtaxisj.common.Config;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.common.TcpClient;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.dialog.MyDialog;
import cn.com.valmevo.qcxtaxisj.dialog.PoolPriceDialog;
import cn.com.valmevo.qcxtaxisj.dialog.PriceChuDialog;
import cn.com.valmevo.qcxtaxisj.dialog.PriceDialog;
import cn.com.valmevo.qcxtaxisj.dialog.ToastDialog;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BaiDuNaviUtil;
import cn.com.valmevo.qcxtaxisj.util.SysDeug;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XGsonUtil;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;
import cn.com.valmevo.qcxtaxisj.widget.NoScrollGridView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for route-plan results, location fixes, view clicks and grid item
 * clicks; of the route callbacks, only the driving result draws anything.
 */
public class NewOrderDetail extends BaseActivity implements
		OnGetRoutePlanResultListener, BDLocationListener, OnClickListener,
		OnItemClickListener {
	private final String TAG = NewOrderDetail.class.getSimpleName();
	/**
	 * Static handle to the running screen, assigned in onCreate.
	 */
	public static NewOrderDetail self;
	public static boolean isvice = true;
	/**
	 * Used by bd09_To_Gcj02 for its sine and cosine correction terms.
	 */
	public static double pi = 3.141592653589793;
	private Context context;
	private LinearLayout mQuxiaoLayout, mPingjia_layout, mBtn_layout;
	
	private TextView mCuikuan_textview, mBtn_text, mStateTextView, mWhen, mWhy,
			mFeiyongmingxi, mFaqif_btn_text, mXianjins_btn_text, mMileage_text;
	private ImageView mCall_image, mDaohang_image, mShangche_image, mStar1, mDinWImage,
			mStar2, mStar3, mStar4, mStar5, mzhong_image;
	private LocationClient locationClient = null;
	private MapView mMapView = null;

	private BaiduMap mBaidumap = null;
	private String carType;
	private PlanNode stNode, enNode;
	private RoutePlanSearch mSearch = null;
	private LinearLayout myuyue_layout;
	/**
	 * Current star choice from 0 to 5, written only by setstar; submitting a rating is refused
	 * while it is 0.
	 */
	private int starnum = 0;
	private LinearLayout bglayout;
	/**
	 * Keeps the ten-second polling thread from onCreate alive; cleared in states 4, 7, 8, 10, 11
	 * and 12 and in onDestroy.
	 */
	private boolean iscar = true;
	private HeadView headView;
	private BookBean book;
	private PriceChuDialog pricechuDialog;
	private ToastDialog dialog;
	private GeoCoder codershangche, coderxiache;
	private PriceDialog priceDialog;
	private PriceBean priceBean = new PriceBean();
	/**
	 * Copied from book.getPrice() in states 7, 10 and 12; being static, it keeps the last order's
	 * value after this screen closes.
	 */
	public static int monery = 0;// 车费用
	private String token;
	private NoScrollGridView gridview;
	private LinearLayout linearLayout2;
	/**
	 * Initial empty backing list for the grid adapter; getpassger later gives the adapter a new
	 * list through setListdata.
	 */
	List<PerSonBean> lists;
	private Intent intent;
	/**
	 * Value of the "gradview" extra, 1000 when absent; a value of 7 makes getpassger hide the grid
	 * in states 4, 7 and 8.
	 */
	private int intExtra;
	private TextView mStart_text, mEnd_text, mTime_text, mOrdernum_text,
			mLength_text, mPrice_text;
	private PoolPriceDialog poolPriceDialog;
	private PoolGradViewAdapter gradViewAdapter;
	/**
	 * True until the driver taps a grid item or the order arrives without an "order" extra; while
	 * it is true, getpassger selects the grid's first entry.
	 */
	private boolean isItemsClick;
	BitmapDescriptor lu = BitmapDescriptorFactory
			.fromResource(R.mipmap.jintous);
	/** 起点图标 */
	BitmapDescriptor start = BitmapDescriptorFactory
			.fromResource(R.mipmap.track_map2_start);
	/** 终点图标 **/
	BitmapDescriptor end = BitmapDescriptorFactory
			.fromResource(R.mipmap.track_map2_end);
	/** 车的图标 **/
	BitmapDescriptor che = BitmapDescriptorFactory
			.fromResource(R.mipmap.track_map2_che);
	/**
	 * Car icons for the last trajectory point; getGuiJi picks one of these four from the book
	 * type.
	 */
	private BitmapDescriptor che1 = BitmapDescriptorFactory
			.fromResource(R.mipmap.icon_car1_map);
	private BitmapDescriptor che2 = BitmapDescriptorFactory
			.fromResource(R.mipmap.icon_car2_map);
	private BitmapDescriptor che3 = BitmapDescriptorFactory
			.fromResource(R.mipmap.icon_car4_map);
	private BitmapDescriptor che4 = BitmapDescriptorFactory
			.fromResource(R.mipmap.icon_car3_map);
	/** 人物的图标1 **/
	private BitmapDescriptor man1 = BitmapDescriptorFactory
			.fromResource(R.mipmap.man_11);
	/** 人物的图标2 **/
	private BitmapDescriptor man2 = BitmapDescriptorFactory
			.fromResource(R.mipmap.man_22);
	/** 人物的图标3 **/
	private BitmapDescriptor man3 = BitmapDescriptorFactory
			.fromResource(R.mipmap.man_33);
	/** 人物的图标4 **/
	private BitmapDescriptor man4 = BitmapDescriptorFactory
			.fromResource(R.mipmap.man_44);
	/**
	 * Created on the main thread during construction, so its messages run there and may touch
	 * views. Message 101 arrives once from checkNetThread in state 5, 103 once in state 6, and 102
	 * every ten seconds from the polling thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The state is checked again because the order may have moved on while checkNetThread
			// waited for a location; here navigation runs from the driver to the order's start
			// point.
			if (msg.what == 101) {
				if (book.getBookState() == 5) {
					mDaohang_image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A latitude of 0 counts as no fix yet; otherwise the integer
							// coordinates are divided by 1E6, so 31230416 becomes 31.230416
							// degrees.
							if (TaxiApp.self.lat == 0) {
								ToastUtil.show(context, "当前网络不好");
							} else {
								startNavi(
										new LatLng(TaxiApp.self.lat / 1E6,
												TaxiApp.self.lng / 1E6),
										new LatLng(book.getStartLatitude()
												/ 1E6, book.getStartLongitude()
												/ 1E6), TaxiApp.self.adress,
										book.getStartAddress());
							}
						}
					});
				}
			} else if (msg.what == 102) {
				// The catch keeps one failed poll from reaching the handler's caller; the polling
				// thread keeps posting regardless.
				try {
					getcar();
					if (book.getBookState() == 6) {
						getGuiJi(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 103) {
				// Same as message 101, but in state 6 the route ends at the order's end point.
				if (book.getBookState() == 6) {
					mDaohang_image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TaxiApp.self.lat == 0) {
								ToastUtil.show(context, "当前网络不好");
							} else {
								startNavi(
										new LatLng(TaxiApp.self.lat / 1E6,
												TaxiApp.self.lng / 1E6),
										new LatLng(book.getEndLatitude() / 1E6,
												book.getEndLongitude() / 1E6),
										TaxiApp.self.adress,
										book.getEndAddress());
							}
						}
					});
				}
			}
		}
	};
	
	/**
	 * Registered in onCreate and removed in onDestroy. Events carrying null or another order's id
	 * are ignored; a match triggers a fresh remote fetch and a redraw through initData(false),
	 * which leaves the background layout as it is.
	 */
	EventObserver stateChangeObserver = new EventObserver() {

		@Override
		public void update(Object data) {
			AsyncUtil.handle(new LoadCallback<Object>() {
				@Override
				public void handle(Object param) {
					try {
						// The cast fails for data that is not a BookBean; the Throwable catch
						// below only logs it.
						BookBean newStateBook = (BookBean) param;
						Log.i(TAG, "newStateBook->" + newStateBook);
						if (newStateBook != null
								&& book.getId().equals(newStateBook.getId())) {
							AsyncUtil.goAsync(new Callable<BookBean>() {

								@Override
								public BookBean call() throws Exception {
									return BookData.getBookInfoRemote(
											book.getId(), token);
								}
							}, new LoadCallback<BookBean>() {
								@Override
								public void handle(BookBean param) {
									// Replaces the whole order object; any exception from initData
									// is dropped silently.
									book = param;
									try {
										initData(false);
									} catch (Exception e) {
									}
								}
							});
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}, data);
		}
	};
	/**
	 * Set when the driver confirms boarding or alighting or presses the reminder button; once set,
	 * an empty passenger list in getpassger closes the screen.
	 */
	private boolean isExecute = false;
	private int whogooff = 0;
	private int payment = 0;
	/**
	 * Street and POI name from the latest reverse geocode, written by both geocoder listeners.
	 */
	private static String jiedao;
	private static String biaozhi;
	/**
	 * Grid position of the chosen passenger; MyDrivingRouteOverlay also uses it to pick the
	 * terminal icon, so the default 0 gives man_11.
	 */
	private int chooseimgend = 0;
	/**
	 * Formats the order's use time in initData down to the minute.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * The order of steps matters. The token and both geocoder listeners are ready before
	 * initGridView can send requests, initView binds the views that initGridView and initData
	 * write to, and initMapsData reads the book that initGridView has just built. The polling
	 * thread starts last, posts message 102 at once, and then posts it every ten seconds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangche_layout);
		BaiDuNaviUtil.init(this);
		self = this;
		session = new SessionAdapter(self);
		token = session.get("_token");
		dialog = new ToastDialog(this);
		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		EventBus.getInstance().addObserver("book_state_change_UI",
				stateChangeObserver);
		context = this;
		isItemsClick = true;
		isExecute = false;
		// Two separate geocoders send boarding and alighting lookups to different listeners.
		codershangche = GeoCoder.newInstance();
		coderxiache = GeoCoder.newInstance();
		lists = new ArrayList<PerSonBean>();
		codershangche
				.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
					@Override
					public void onGetReverseGeoCodeResult(
							ReverseGeoCodeResult result) {
						try {

							// Takes the first POI's name and the street; an empty POI list throws
							// into the catch below.
							String biaozhi1 = result.getPoiList().get(0).name;
							String jiedao1 = result.getAddressDetail().street;
							jiedao = jiedao1;
							biaozhi = biaozhi1;
							// An empty name, or one containing the text "null", ends the flow
							// without contacting the server.
							if (TextUtils.isEmpty(biaozhi)
									|| biaozhi.contains("null")) {
								ToastUtil.show(context, "目前网络不好!");
								cancelLoadingDialog();
								return;
							}
							// Type 1 is the boarding notice. The address is "POI,street", for
							// example "X,Y", and the coordinates are the raw integers from
							// TaxiApp.self. All fee arguments are 0, and since dealBookActionNet
							// adds itemized fees only for type 2, just qtf and zfy go out, as 0.
							dealBookAction(
									1,
									biaozhi + "," + jiedao,
									TaxiApp.self.lat,
									TaxiApp.self.lng,
									0,
									0,
									0,
									0,
									0,
									0,
									0,
									0,
									0,
									0,
									0);
						} catch (Exception e) {
							// Any exception here, such as an empty POI list, clears the loading
							// dialog and stores the plain address; no boarding request is sent.
							ToastUtil.show(context, "目前网络不好!");
							cancelLoadingDialog();
							jiedao = result.getAddress();
						}
					}

					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {
						System.out.println("onGetGeoCodeResult:" + result.getAddress());
					}

				});
		coderxiache
				.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
					@Override
					public void onGetReverseGeoCodeResult(
							ReverseGeoCodeResult result) {
						// A null result ends the alighting flow with a message and no request.
						if (result == null) {
							ToastUtil.show(context, "目前网络不好!");
							cancelLoadingDialog();
						} else {
							try {
								String biaozhi1 = result.getPoiList().get(0).name;
								String jiedao1 = result.getAddressDetail().street;
								jiedao = jiedao1;
								biaozhi = biaozhi1;
								if (TextUtils.isEmpty(biaozhi)
										|| biaozhi.contains("null")) {
									ToastUtil.show(context, "目前网络不好!");
									cancelLoadingDialog();
									return;
								}
								// Types below 3 and type 12 send the figures typed into
								// PriceChuDialog: xcf from getxingchef(), qtf from
								// getotherprice(), and zfy their sum. For example, 2000 and 500
								// give zfy 2500.
								if (book.getBookType() < 3
										|| book.getBookType() == 12) {
									dealBookAction(
											2,
											biaozhi + "," + jiedao,
											TaxiApp.self.lat,
											TaxiApp.self.lng,
											pricechuDialog.getxingchef(),
											0,
											0,
											0,
											0,
											0,
											0,
											0,
											pricechuDialog.getotherprice(),
											pricechuDialog.getxingchef()
													+ pricechuDialog
															.getotherprice(),
											0);
								} else {
									// Type 22 sends only the pool price, as zfy; the return keeps
									// the itemized branch below from also running.
									if (book.getBookType() == 22) {
										dealBookAction(
												2,
												biaozhi + "," + jiedao,
												TaxiApp.self.lat,
												TaxiApp.self.lng,
												0,
												0,
												0,
												0,
												0,
												0,
												0,
												0,
												0,
												poolPriceDialog.getPoolPrice(),
												0);
										return;
									}
									// All other types combine priceBean, which getPrice filled
									// from the server quote, with the GetPriceBean held by
									// PriceDialog.
									GetPriceBean bean = priceDialog
											.getPriceBean();
									dealBookAction(
											2,
											biaozhi + "," + jiedao,
											TaxiApp.self.lat,
											TaxiApp.self.lng,
											0,
											priceBean.getQbj(),
											priceBean.getLcf(),
											priceBean.getDsf(),
											priceBean.getYtf(),
											priceBean.getYjf(),
											bean.getGlf(),
											bean.getTcf(),
											bean.getQtf(),
											bean.getZfy(),
											bean.getGsf());
								}
							} catch (Exception e) {
								// Any exception ends with a message and the plain address stored
								// in jiedao; no request is sent.
								e.printStackTrace();
								ToastUtil.show(context, "目前网络不好!");
								cancelLoadingDialog();
								jiedao = result.getAddress();
							}
						}
					}

					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {
					}
				});
		initView();
		initGridView();
		initMapsData();
		// Polling thread: each 102 message makes the handler refresh the live figures on the main
		// thread. It checks iscar only between sleeps, so it can post once more up to ten seconds
		// after the flag clears.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (iscar) {
					Message msg = new Message();
					msg.what = 102;
					handler.sendMessage(msg);
					SystemClock.sleep(10 * 1000);
				}
			}
		}).start();
	}
	
	/**
	 * Builds book from the intent and chooses the first load. An "order" extra supplies the whole
	 * BookBean. Without it, an empty BookBean gets only the id and type from long extras, read
	 * when extra "1" is 1 or extra "2" is 2, and isItemsClick turns false.
	 */
	private void initGridView() {
		intent = getIntent();
		gradViewAdapter = new PoolGradViewAdapter(context, lists);
		gridview.setAdapter(gradViewAdapter);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		try {
			book = (BookBean) intent.getSerializableExtra("order");
			intExtra = intent.getIntExtra("gradview", 1000);
			if (book == null) {
				isItemsClick = false;
				book = new BookBean();
				if (intent.getIntExtra("1", 0) == 1) {
					// bookType arrives as a long and is narrowed to int; it is -1 when absent.
					int bookType = (int) intent.getLongExtra("bookType", -1);
					book.setId(intent.getLongExtra("bookid", -1));
					book.setBookType(bookType);
				} else if (intent.getIntExtra("2", 0) == 2) {
					int bookType = (int) intent.getLongExtra("bookType", -1);
					book.setId(intent.getLongExtra("bookid", -1));
					book.setBookType(bookType);
				}
			}
			Log.i(TAG, "book->" + book);
			// Pool types 12 and 22 start from the passenger list; the other types hide the grid
			// and draw at once.
			if (book.getBookType() == 12 || book.getBookType() == 22) {
				getpassger();
			} else {
				gridview.setVisibility(View.GONE);
				initData(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try whether or not that succeeded, so the full order is always refetched
		// by id.
		getbook(book.getId());
	}

	/**
	 * Creates the route search with this activity as its listener, hides the scale and zoom
	 * controls, and centres the map at zoom 15 on the order's end point.
	 */
	private void initMapsData() {
		mMapView = (MapView) findViewById(R.id.map);
		mBaidumap = mMapView.getMap();
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		mMapView.showScaleControl(false);// 比例尺
		mMapView.showZoomControls(false);// 按钮
		LatLng cenpt = new LatLng(book.getEndLatitude() / 1E6,
				book.getEndLongitude() / 1E6);
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(15)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaidumap.setMapStatus(mMapStatusUpdate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 费用明细
		case R.id.feiyongmingxi:
			intent = new Intent(this, FeiYongMingXiActivity.class);
			intent.putExtra("bookid", book.getId());
			startActivity(intent);
			break;
		// 通知上车
		case R.id.shangche_image:
			// State 5 asks the driver to confirm boarding and state 6 alighting; in other states
			// the tap does nothing. isExecute is set first, so a later empty passenger list closes
			// the screen.
			int bookState = book.getBookState();
			if (5 == bookState) {
				isExecute = true;
				dialog("上车");
			} else if (6 == bookState) {
				isExecute = true;
				dialog("下车");
			}
			break;
		// 现金收款
		case R.id.faqif_btn_text:
			// The loading dialog opened here is closed by whichever step ends the pricing chain: a
			// cancelled dialog, a failed request, or the reload after success.
			showLoadingDialog("");
			// Same type split as the alighting geocoder: types below 3 and type 12 enter the fare
			// by hand in PriceChuDialog, type 22 fetches the pool price, and every other type first
			// fetches an itemized quote.
			if (book.getBookType() < 3 || book.getBookType() == 12) {
				pricechuDialog = new PriceChuDialog(context, R.style.MyDialog,
						new PriceChuDialog.chucallback() {
							@Override
							public void callback() {
								xiache();
							}

							@Override
							public void canlcallback() {
								cancelLoadingDialog();
							}
						});
				pricechuDialog.show();
			} else if (book.getBookType() == 22) {
				getAllPrice();
			} else {
				getPrice();
			}
			break;
		case R.id.xianjins_btn_text:
			// Clears the app-wide voice flag, then sends autoFinishBytaxi for this order.
			TaxiApp.setIsplayvoice(false);
			getxianjinsk();
			break;
		case R.id.call_image:
			// ACTION_CALL dials at once and needs the CALL_PHONE permission.
			intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + book.getContactPhone()));
			startActivity(intent);
			break;
		case R.id.btn_text:
			// Sends the payment reminder. In state 10 initData replaces or removes this button's
			// listener, so this case does not run there.
			isExecute = true;
			showLoadingDialog("");
			cuikuanAction();
			break;
		case R.id.dingwei:
			try {
				// Recentres the map on the driver; any exception is ignored.
				mBaidumap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(new LatLng(TaxiApp.self.lat / 1E6,
								TaxiApp.self.lng / 1E6)));
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Switches the screen to the tapped passenger's order. It marks the grid item, remembers the
	 * position for the terminal icon, and reloads by the id from the item. isItemsClick turns
	 * false, so later list refreshes keep this selection instead of resetting to the first entry.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		isItemsClick = false;
		chooseimgend = position;
		gradViewAdapter.setselect(position);
		PerSonBean bookBean = (PerSonBean) gradViewAdapter.getItem(position);
		gradViewAdapter.notifyDataSetChanged();
		// The order id is a string in PerSonBean; a non-numeric value throws NumberFormatException
		// here.
		long parseLong = Long.parseLong(bookBean.getOrderId());
		book.setId(parseLong);
		getbook(parseLong);
	}

	/**
	 * Asks whether the passenger has already done str; the left button does nothing. Confirming
	 * boarding starts the reverse-geocode chain in shangche. Confirming alighting sends nothing
	 * yet: it shows the fee button, plus the second button for types below 3 and type 12, so the
	 * driver can start pricing.
	 */
	private void dialog(final String str) {
		MyDialog.comfirm(context, "温馨提示", "乘客是否已" + str + "？", new MyDialog.SureCallback() {
			@Override
			public void onClick(int tag) {
				if (tag == LEFT) {
				} else {
					if (str.equals("上车")) {
						showLoadingDialog("");
						shangche();
					} else if (str.equals("下车")) {
						
						if (book.getBookType() >= 3 && book.getBookType() != 12) {
							mBtn_layout.setVisibility(View.VISIBLE);
							mBtn_text.setVisibility(View.GONE);
							mFaqif_btn_text.setVisibility(View.VISIBLE);
							mXianjins_btn_text.setVisibility(View.GONE);
							linearLayout2.setVisibility(View.GONE);
						} else {
							
							mBtn_layout.setVisibility(View.VISIBLE);
							mBtn_text.setVisibility(View.GONE);
							mFaqif_btn_text.setVisibility(View.VISIBLE);
							mXianjins_btn_text.setVisibility(View.VISIBLE);
							linearLayout2.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	/**
	 * Fetches the itemized quote through AsyncUtil.goAsync. On error 0 it copies the five data
	 * fields into priceBean and shows PriceDialog with them. Confirming the dialog calls xiache,
	 * which ends in the alighting request; a non-zero error or a parse exception only closes the
	 * loading dialog.
	 */
	private void getPrice() {
		AsyncUtil.goAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return getPriceNet();
			}
		}, new LoadCallback<String>() {
			@Override
			public void handle(String param) {
				try {
					JSONObject result = new JSONObject(param);
					int error = result.getInt("error");
					if (error == 0) {
						JSONObject object = result.getJSONObject("data");
						priceBean.setDsf(object.getInt("dsf"));
						priceBean.setLcf(object.getInt("lcf"));
						priceBean.setQbj(object.getInt("qbj"));
						priceBean.setYtf(object.getInt("ytf"));
						priceBean.setYjf(object.getInt("yjf"));
						priceDialog = new PriceDialog(context,
								R.style.MyDialog, priceBean,
								new PriceDialog.DialogCallBack() {
									@Override
									public void callback() {
										cancelLoadingDialog();
										xiache();
									}

									@Override
									public void cancall() {
										cancelLoadingDialog();
									}
								});
						priceDialog.show();
						System.out.println(result.toString());
					} else {
						cancelLoadingDialog();
					}
				} catch (Exception e) {
					cancelLoadingDialog();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A blocking TcpClient round trip keyed by the driver id; the reply bytes are decoded as UTF-8
	 * and returned unparsed.
	 */
	private String getPriceNet() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("action", "receivedAction");
		jo.put("method", "getPrice");
		jo.put("orderId", book.getId());
		jo.put("taxiId", TaxiState.Driver.id);
		byte[] results = TcpClient.send(TaxiState.Driver.id, jo);
		Log.d("xxb", "getScoreList req:" + jo.toString());
		String result = new String(results, "utf-8");
		Log.d("xxb", "getScoreList res:" + result);
		return result;
	}

	// 下车一部分操作
	private void xiache() {
		// Only starts the lookup of the driver's current position; coderxiache's listener from
		// onCreate receives the result and builds the alighting request.
		ReverseGeoCodeOption reverseCode = new ReverseGeoCodeOption();
		ReverseGeoCodeOption result = reverseCode
				.location(new LatLng(TaxiApp.self.lat / 1E6,
						TaxiApp.self.lng / 1E6));
		coderxiache.reverseGeoCode(result);
	}

	// 上车一部分操作
	private void shangche() {
		// Starts the boarding chain; codershangche's listener receives the result and sends type
		// 1.
		ReverseGeoCodeOption reverseCode = new ReverseGeoCodeOption();
		ReverseGeoCodeOption result = reverseCode
				.location(new LatLng(TaxiApp.self.lat / 1E6,
						TaxiApp.self.lng / 1E6));
		codershangche.reverseGeoCode(result);

	}

	// 通知上车下车
	private void dealBookAction(
			final int type,
			final String address,
			final int lat,
			final int lng,
			final int xcf,
			final int qbj,
			final int lcf,
			final int dsf,
			final int ytf,
			final int yjf,
			final int glf,
			final int tcf,
			final int qtf,
			final int zfy,
			final int gsf) {
		// Sends the boarding (type 1) or alighting (type 2) request. On error 0, type 2 swaps the
		// fee buttons for btn_text, while type 1 fires carStateChange on its own thread and plays
		// a voice prompt. Both then refresh the live figures and refetch the order, and getbook
		// closes the loading dialog. A non-zero error shows the server's errormsg.
		AsyncUtil.goAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return dealBookActionNet(type, address, lat, lng, xcf, qbj,
						lcf, dsf, ytf, yjf, glf, tcf, qtf, zfy, gsf);
			}
		}, new LoadCallback<String>() {
			@Override
			public void handle(String param) {
				try {
					JSONObject result = new JSONObject(param);
					int error = result.getInt("error");
					if (error == 0) {
						if (type == 2) {
							mBtn_text.setVisibility(View.VISIBLE);
							mFaqif_btn_text.setVisibility(View.GONE);
							mXianjins_btn_text.setVisibility(View.GONE);
						} else if (type == 1) {
							executeCarStateChange();
							TaxiApp.getPlayer().playVoice("乘客已上车");
						}
						getcar();
						getbook(book.getId());
					} else {
						String ErrorMsg = result.getString("errormsg");
						ToastUtil.show(NewOrderDetail.this, ErrorMsg);
						cancelLoadingDialog();
					}
				} catch (Exception e) {
					cancelLoadingDialog();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds the onTrain request, which always carries qtf and zfy. Type 2 with a book type below
	 * 3 or equal to 12 adds xcf, type 2 with any other book type adds the seven itemized fields,
	 * and type 1 adds none. For a type 22 alighting, the itemized fields all go out as 0 and zfy
	 * carries the pool price.
	 */
	private String dealBookActionNet(int type, String address, int lat,
			int lng, int xcf, int qbj, int lcf, int dsf, int ytf, int yjf,
			int glf, int tcf, int qtf, int zfy, int gsf) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("action", "receivedAction");
		jo.put("method", "onTrain");
		jo.put("bookId", book.getId());
		jo.put("taxiId", TaxiState.Driver.id);
		jo.put("type", type);
		jo.put("address", address);
		jo.put("latitude", lat);
		jo.put("longitude", lng);
		jo.put("qtf", qtf);
		jo.put("zfy", zfy);
		if (type == 2 && book.getBookType() < 3) {
			jo.put("xcf", xcf);
		} else if (type == 2 && book.getBookType() >= 3) {
			if (book.getBookType() == 12) {
				jo.put("xcf", xcf);
			} else {
				jo.put("qbj", qbj);
				jo.put("lcf", lcf);
				jo.put("dsf", dsf);
				jo.put("ytf", ytf);
				jo.put("yjf", yjf);
				jo.put("glf", glf);
				jo.put("tcf", tcf);
				jo.put("gsf", gsf);
			}
		}
		byte[] results = TcpClient.send(TaxiState.Driver.id, jo);
		String result = new String(results, "utf-8");
		Log.d(TAG, "getScoreList res:" + result);
		return result;
	}

	/**
	 * Posts scheduleAction/carStateChange for the driver and only logs the reply; a failure
	 * reaches the caller as an exception.
	 */
	private void carStateChange() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("action", "scheduleAction");
		jo.put("method", "carStateChange");
		jo.put("id", TaxiState.Driver.id);
		byte[] results = TcpClient.send(TaxiState.Driver.id, jo);
		String result = new String(results, "utf-8");
		Log.d(TAG, "carStateChange->" + result);
	}

	/**
	 * Always shows the loading dialog. It then replaces book with the remote copy, resets the
	 * stars and redraws through initData(true). Exceptions from initData are swallowed, so the
	 * views stay as far as initData got.
	 */
	private void getbook(final long parseLong) {
		showLoadingDialog("");
		AsyncUtil.goAsync(new Callable<BookBean>() {

			@Override
			public BookBean call() throws Exception {
				return BookData.getBookInfoRemote(parseLong, token);
			}
		}, new LoadCallback<BookBean>() {
			@Override
			public void handle(BookBean param) {
				book = param;
				cancelLoadingDialog();
				try {
					setstar(0);
					initData(true);
				} catch (Exception e) {
				}
			}
		});
	}

	/** 从TCP服务接口获取车辆位置及行程信息的方法 **/
	private void getcar() {
		// Polls the server for the taxi's position and trip figures, but only state 6 updates the
		// screen. There mileageing feeds the mileage text, mobile the minutes text, and price, in
		// hundredths, the price text, so 2350 shows 23.50元. Each missing key shows 0; in other
		// states the reply is only logged.
		AsyncUtil.goAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return getcarNet();
			}
		}, new LoadCallback<String>() {
			@Override
			public void handle(String param) {
				try {
					JSONObject result = new JSONObject(param);
					int error = result.getInt("error");
					if (error == 0) {
						SimpleDateFormat mylogsdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date nowtime = new Date();
						String needtime = mylogsdf.format(nowtime);
						Log.i(TAG, "bookBean= " + book.toString() + "=====time=====>"
								+ needtime);
						if (book.getBookState() == 6) {
							Log.i(TAG, "result->" + result);
							if (result.has("mileageing")) {
								String juli = result.get("mileageing").toString();
								mMileage_text.setText(juli + "公里");
							} else {
								mMileage_text.setText("0" + "公里");
							}
							if (result.has("mobile")) {
								String shijian = result.get("mobile").toString();
								mLength_text.setText(shijian + "分钟");
							} else {
								mLength_text.setText("0" + "分钟");
							}
							if (result.has("price")) {
								// Integer.valueOf rejects a decimal price string; the exception
								// lands in the catch after mileage and time are already set.
								String price = Util.getDecimal("0.00", false,
										Integer.valueOf(result.get("price").toString()) / 100.0);
								mPrice_text.setText(price + "元");
							} else {
								mPrice_text.setText("0" + "元");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same request shape as the other calls; book_id ties the returned figures to the shown order.
	 */
	private String getcarNet() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("action", "locationAction");
		jo.put("method", "getTaxiLocation");
		jo.put("book_id", book.getId());
		jo.put("taxiId", TaxiState.Driver.id);
		byte[] results = TcpClient.send(TaxiState.Driver.id, jo);
		String result = new String(results, "utf-8");
		Log.d(TAG, "getcarNet-result:" + result);
		return result;
	}

	/**
	 * On return, state 5 refreshes the live figures and state 6 also redraws the trajectory; other
	 * states keep what is already shown.
	 */
	@Override
	protected void onResume() {
		try {
			if (book.getBookState() == 5) {
				getcar();
			} else if (book.getBookState() == 6) {
				getcar();
				getGuiJi(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * Draws the first returned driving route with MyDrivingRouteOverlay, routes marker clicks to
	 * it and zooms to fit it; null or failed results draw nothing.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result != null) {
			if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			} else {
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
							mBaidumap);
					mBaidumap.setOnMarkerClickListener(overlay);
					overlay.setData(result.getRouteLines().get(0));
					overlay.addToMap();
					overlay.zoomToSpan();
				}
			}
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
	}

	/**
	 * Detaches and stops the location client on the first fix; the fix itself is not used.
	 */
	@Override
	public void onReceiveLocation(BDLocation arg0) {
		locationClient.unRegisterLocationListener(this);
		locationClient.stop();
	}

	// 轨迹查询

	private void getGuiJi(final boolean isend) {
		// Fetches the trip trajectory and redraws the map: clear, polyline, start marker, end
		// marker, then an animated move to the last point. isend true marks the last point with
		// the end flag, and false marks it with a car icon chosen by book type. A reply without a
		// usable trajectory shows the no-trajectory message and centres on the order's start
		// instead.
		AsyncUtil.goAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return getGuiJiNet();
			}
		}, new LoadCallback<String>() {
			@Override
			public void handle(String param) {
				try {
					JsonObject result = XGsonUtil.getJsonObject(param);
					int error = result.get("error").getAsInt();
					Log.i(TAG, "getGuiJi->" + result);
					if (error == 0) {
						// clear() also removes the passenger markers from getpassger and any drawn
						// route.
						mBaidumap.clear();
						try {
							JsonArray array = result.get("trajectory")
									.getAsJsonArray();
							List<PointBean> myPoint = XGsonUtil.getListFromJson(
									true, array, PointBean.class);
							List<LatLng> myPoints = new ArrayList<LatLng>();
							for (int i = 0; i < myPoint.size(); i++) {
								myPoints.add(new LatLng(
										myPoint.get(i).getLat() / 1E6,
										myPoint.get(i).getLng() / 1E6));
							}
							paintingLine(myPoints);
							OverlayOptions endpoint = null;
							if (isend) {
								if (myPoints.size() != 0) {
									endpoint = new MarkerOptions()
											.position(
													myPoints.get(myPoints
															.size() - 1))
											.icon(end);
								}
							} else {
								// (type + 1) / 2 pairs the types: 1–2 give che1, 3–4 che2, 5–6
								// che3 and 7–8 che4. For example, type 3 gives 4 / 2 = 2. Types 0,
								// 12, 22 and any others fall to the default che.
								switch ((book.getBookType() + 1) / 2) {
								case 1:
									if (myPoints.size() != 0) {
										endpoint = new MarkerOptions()
												.position(
														myPoints
																.get(myPoints
																		.size() - 1))
												.icon(che1).zIndex(5);
									}
									break;
								case 2:
									if (myPoints.size() != 0) {
										endpoint = new MarkerOptions()
												.position(
														myPoints
																.get(myPoints
																		.size() - 1))
												.icon(che2).zIndex(5);
									}
									break;
								case 3:
									if (myPoints.size() != 0) {
										endpoint = new MarkerOptions()
												.position(
														myPoints
																.get(myPoints
																		.size() - 1))
												.icon(che3).zIndex(5);
									}
									break;
								case 4:
									if (myPoints.size() != 0) {
										endpoint = new MarkerOptions()
												.position(
														myPoints
																.get(myPoints
																		.size() - 1))
												.icon(che4).zIndex(5);
									}
									break;
								default:
									if (myPoints.size() != 0) {
										endpoint = new MarkerOptions()
												.position(
														myPoints
																.get(myPoints
																		.size() - 1))
												.icon(che).zIndex(5);
									}
									break;

								}
							}
							// Markers are added only when at least one point exists, and every
							// branch above sets endpoint in that case.
							if (myPoints.size() != 0) {
								OverlayOptions startpoint = new MarkerOptions()
										.position(myPoints.get(0)).icon(start);
								mBaidumap.addOverlay(startpoint);
								mBaidumap.addOverlay(endpoint);
								movelatlng(myPoints.get(myPoints.size() - 1));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(context, "当前没有轨迹");
							movelatlng(new LatLng(
									book.getStartLatitude() / 1E6, book
											.getStartLongitude() / 1E6));
						}
					} else {
						cancelLoadingDialog();
					}
				} catch (Exception e) {
					cancelLoadingDialog();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Requests the stored track for this order id; the reply is parsed with Gson in getGuiJi.
	 */
	private String getGuiJiNet() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("action", "trajectoryAction");
		jo.put("method", "getTra");
		jo.put("book_id", book.getId());
		byte[] results = TcpClient.send(TaxiState.Driver.id, jo);
		Log.d("xxb", "getScoreList req:" + jo.toString());
		String result = new String(results, "utf-8");
		Log.d("xxb", "getScoreList res:" + result);
		return result;
	}

	/**
	 * Converts both points from BD09 to GCJ02 and passes them to BaiDuNaviUtil marked as GCJ02;
	 * BNRoutePlanNode takes longitude first. The distance d serves only the failure path. It uses
	 * the spherical law of cosines with radius 6371 km, so d is in kilometres and d * 1000 in
	 * metres; if navigation fails and that is under 100 m, the driver is told to phone the
	 * customer.
	 */
	private void startNavi(LatLng pt1, LatLng pt2, String star, String end) {
		DecimalFormat df = new DecimalFormat("0.000000");
		LatLng spoint = bd09_To_Gcj02(pt1.latitude, pt1.longitude);
		LatLng epoint = bd09_To_Gcj02(pt2.latitude, pt2.longitude);
		double sLat = spoint.latitude;
		double sLng = spoint.longitude;
		double eLat = epoint.latitude;
		double eLng = epoint.longitude;
		showLoadingDialog("正在初始化导航");
		BNRoutePlanNode sNode = new BNRoutePlanNode(sLng, sLat, star, null,
				BNRoutePlanNode.CoordinateType.GCJ02);
		BNRoutePlanNode eNode = new BNRoutePlanNode(eLng, eLat, end, null,
				BNRoutePlanNode.CoordinateType.GCJ02);
		double lat1 = Math.PI / 180 * sLat;
		double lat2 = Math.PI / 180 * eLat;

		double lon1 = Math.PI / 180 * sLng;
		double lon2 = Math.PI / 180 * eLng;

		double R = 6371;
		// Two points 0.001° of latitude apart on one meridian give about 0.1112 km, logged as
		// 111.19.
		final double d = Math.acos(Math.sin(lat1) * Math.sin(lat2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R;
		Log.i(TAG, "spoint.longitude->" + sLng);
		Log.i(TAG, "spoint.latitude->" + sLat);
		Log.i(TAG, "epoint.longitude->" + eLng);
		Log.i(TAG, "epoint.latitude->" + eLat);
		Log.i(TAG, "d->" + new DecimalFormat("0.00").format(d * 1000));
		BaiDuNaviUtil.routeplanToNavi(NewOrderDetail.this, sNode, eNode,
				new cn.com.valmevo.qcxtaxisj.common.Callback<String>() {
					@Override
					public void handle(String param) {
						SysDeug.logD("导航成功");
						cancelLoadingDialog();
					}

					@Override
					public void error(Throwable e) {
						SysDeug.logD("导航失败");
						float distance = Float.valueOf(new DecimalFormat(
								"0.00").format(d * 1000));
						Log.i(TAG, "distance->" + distance);
						if (distance < 100) {
							ToastUtil.show(context, "起终点距离太近，请电话联系客户");
						}
						cancelLoadingDialog();
						super.error(e);
					}
				});
	}

	/**
	 * Asks the server through XTCPUtil to finish the order with autoFinishBytaxi. Success resets
	 * the stars and redraws from the book already held, without refetching, and a server error
	 * shows its errormsg. Every outcome closes the loading dialog.
	 */
	private void getxianjinsk() {
		showLoadingDialog("");
		try {
			JSONObject param = new JSONObject();
			param.put("action", "receivedAction");
			param.put("method", "autoFinishBytaxi");
			param.put("bookId", book.getId());
			param.put("taxiId", TaxiState.Driver.id);
			XTCPUtil.send(param, new XTCPUtil.XNetCallback() {
				@Override
				public void onSuc(String result) {
					try {
						JSONObject object = new JSONObject(result);
						Log.i(TAG, "getxianjinsk->" + result);
						int error = object.getInt("error");
						if (error == 0) {
							cancelLoadingDialog();
							setstar(0);
							initData(true);
						} else {
							String errorMsg = object.get("errormsg").toString();
							ToastUtil.show(NewOrderDetail.this, errorMsg);
							cancelLoadingDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
						cancelLoadingDialog();
					}
				}

				@Override
				public void error(Throwable e, int errorcode) {
					cancelLoadingDialog();
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onComplete() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			cancelLoadingDialog();
		}
	}

	/**
	 * 
	 * 拼车获得乘客订单列表
	 */
	private void getpassger() {
		// Loads this taxi's pool passengers and rebuilds the grid. _TAXI_ID must hold a number,
		// since it is parsed before the try below. In states 4, 7 and 8 it either hides the grid
		// (launched with gradview 7) or shows it and loads the first passenger's order; in other
		// states it marks each passenger's end point.
		long taxtid = Long.valueOf(new SessionAdapter(context)
				.get("_TAXI_ID"));
		try {
			JSONObject param = new JSONObject();
			param.put("action", "receivedAction");
			param.put("method", "getCarpoolBookIdAndPsgPhoneByTaxiId");
			param.put("taxiId", taxtid);
			XTCPUtil.send(param, new XTCPUtil.XNetCallback() {
				@Override
				public void onSuc(String result) {
					cancelLoadingDialog();
					try {
						JSONObject object = new JSONObject(result);
						Log.i(TAG, "getpassger->" + result);
						int error = object.getInt("error");
						if (error == 0) {
							String data = object.getJSONArray("data")
									.toString();
							List<PerSonBean> list = XGsonUtil
									.getListFromJson(false, data,
											PerSonBean.class);

							for (int i = 0; i < list.size(); i++) {
								gradViewAdapter.setselect(chooseimgend);
								gradViewAdapter.notifyDataSetChanged();
							}
							if (book.getBookState() == 7
									|| book.getBookState() == 4
									|| book.getBookState() == 8) {
								Log.i(TAG, "STATE_YIXIACHE1");
								int size = list.size();
								if (size > 0) {
									if (intExtra == 7) {
										gridview.setVisibility(View.GONE);
									} else {
										gridview.setVisibility(View.VISIBLE);
										getbook(Long.parseLong(list.get(0)
												.getOrderId()));
									}
								} else {
									gridview.setVisibility(View.GONE);
								}
							} else {
								Log.i(TAG, "STATE_YIXIACHE2");
								int size = list.size();
								if (size > 0) {
									gridview.setVisibility(View.VISIBLE);
									// Up to four passengers get end markers man1 to man4 in list
									// order; five or more get none.
									switch (size) {
									case 1:
										final LatLng onell = new LatLng(list
												.get(0).getEndlat() / 1E6, list
												.get(0).getEndlng() / 1E6);
										OverlayOptions oneman = new MarkerOptions()
												.position(onell).icon(man1);
										mBaidumap.addOverlay(oneman);
										break;
									case 2:
										final LatLng onell2 = new LatLng(list
												.get(0).getEndlat() / 1E6, list
												.get(0).getEndlng() / 1E6);
										final LatLng twoll2 = new LatLng(list
												.get(1).getEndlat() / 1E6, list
												.get(1).getEndlng() / 1E6);
										OverlayOptions oneman2 = new MarkerOptions()
												.position(onell2).icon(man1);
										OverlayOptions twoman2 = new MarkerOptions()
												.position(twoll2).icon(man2);
										mBaidumap.addOverlay(oneman2);
										mBaidumap.addOverlay(twoman2);
										break;
									case 3:
										final LatLng onell3 = new LatLng(list
												.get(0).getEndlat() / 1E6, list
												.get(0).getEndlng() / 1E6);
										final LatLng twoll3 = new LatLng(list
												.get(1).getEndlat() / 1E6, list
												.get(1).getEndlng() / 1E6);
										final LatLng threell3 = new LatLng(
												list.get(2).getEndlat() / 1E6,
												list.get(2).getEndlng() / 1E6);
										OverlayOptions oneman3 = new MarkerOptions()
												.position(onell3).icon(man1);
										OverlayOptions twoman3 = new MarkerOptions()
												.position(twoll3).icon(man2);
										OverlayOptions threeman3 = new MarkerOptions()
												.position(threell3)
												.icon(man3);
										mBaidumap.addOverlay(oneman3);
										mBaidumap.addOverlay(twoman3);
										mBaidumap.addOverlay(threeman3);
										break;
									case 4:
										final LatLng onell4 = new LatLng(list
												.get(0).getEndlat() / 1E6, list
												.get(0).getEndlng() / 1E6);
										final LatLng twoll4 = new LatLng(list
												.get(1).getEndlat() / 1E6, list
												.get(1).getEndlng() / 1E6);
										final LatLng threell4 = new LatLng(
												list.get(2).getEndlat() / 1E6,
												list.get(2).getEndlng() / 1E6);
										final LatLng fourll = new LatLng(list
												.get(3).getEndlat() / 1E6, list
												.get(3).getEndlng() / 1E6);
										OverlayOptions oneman4 = new MarkerOptions()
												.position(onell4).icon(man1);
										OverlayOptions twoman4 = new MarkerOptions()
												.position(twoll4).icon(man2);
										OverlayOptions threeman4 = new MarkerOptions()
												.position(threell4)
												.icon(man3);
										OverlayOptions fourman = new MarkerOptions()
												.position(fourll).icon(man4);
										mBaidumap.addOverlay(oneman4);
										mBaidumap.addOverlay(twoman4);
										mBaidumap.addOverlay(threeman4);
										mBaidumap.addOverlay(fourman);
										break;
									default:
										break;
									}
								} else {
									gridview.setVisibility(View.GONE);
									// An empty list closes the screen only after the driver has
									// acted here; on first load the screen stays open.
									if (true == isExecute) {
										finish();
									}
								}
							}
							if (true == isItemsClick) {
								gradViewAdapter.setselect(0);
							}

							// Moves the shown order's passenger to the front by swapping with
							// index 0, so [A, B, C] with C shown becomes [C, B, A]. Nothing moves
							// if the order is not in the list.
							for (int i = 0; i < list.size(); i++) {
								PerSonBean mPersonBean = list.get(i);
								if (book.getId().equals(Long.valueOf(mPersonBean
										.getOrderId()))) {
									PerSonBean tempBean = list.get(0);
									list.set(i, tempBean);
									list.set(0, mPersonBean);
									break;
								}
							}
							gradViewAdapter.setListdata(list);
							gradViewAdapter.notifyDataSetChanged();
						} else {
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void error(Throwable e, int errorcode) {
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onComplete() {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws the whole screen from book. Fields shared by every state are filled first. The
	 * switch on the order state then picks the view layout, map content and follow-up requests,
	 * and a final rule sets the trip-figures panel; isShow true also hides the background layout.
	 */
	private void initData(boolean isShow) {
		Log.i(TAG, "initData->" + book.toString());
	
		// A null use time shows as empty text.
		String usetime = book.getUseTime() != null ? format.format(book.getUseTime()) : "";
		mTime_text.setText(usetime);
		mOrdernum_text.setText(book.getCall_number() + "");
		mStart_text.setText(book.getStartAddress());
		carType = "预约"+"打车";
		// forecastDistance is a string; a non-numeric value throws out of initData. changlength
		// turns it into the one-decimal figure shown before 公里.
		String dis = changlength(Integer.parseInt(book.getForecastDistance()));
		String pric = "";
		// State 5 shows the forecast price and other states the actual price, both in hundredths,
		// so 1250 becomes 12.50. A forecast price that does not parse leaves pric empty, and
		// getNumber turns that into 0.00.
		if (book.getBookState() == 5) {
			try {
				pric = Util.getDecimal("0.00", false,
						Integer.valueOf(book.getForecastPrice()) / 100.0);
			} catch (Exception e) {
			}
		} else {
			pric = Util.getDecimal("0.00", false, book.getPrice() / 100.0);
			
		}
		double proc = getNumber(pric);
		mPrice_text.setText(String.format("%.2f", proc) + "元");
		Log.d(TAG, String.format("%.2f", proc) + "=================>"
				+ book.getPrice() / 100.0);
		String length = book.getTimeLong();
		mzhong_image.setVisibility(View.VISIBLE);
		mEnd_text.setVisibility(View.VISIBLE);
		myuyue_layout.setVisibility(View.VISIBLE);
		// State 6 starts the mileage at 0 until getcar fills it in; other states show the forecast
		// distance and poll once.
		if (book.getBookState() == 6) {
			mMileage_text.setText("0" + "公里");
		} else {
			mMileage_text.setText(dis + "公里");
			getcar();
		}
		mLength_text.setText(length + "分钟");
		mEnd_text.setText(book.getEndAddress());
		// enNode holds the order's start point and stNode its end, so the state 5 route search
		// runs from start to end.
		enNode = PlanNode.withLocation(new LatLng(book.getStartLatitude() / 1E6,
				book.getStartLongitude() / 1E6));
		stNode = PlanNode.withLocation(new LatLng(book.getEndLatitude() / 1E6,
				book.getEndLongitude() / 1E6));
		switch (book.getBookState()) {
		// State 4 stops polling and shows the cancelled layout; pool orders also refresh the
		// passenger list.
		case 4:
			iscar = false;
			if (book.getBookType() == 22 || book.getBookType() == 12) {
				getpassger();
			}
			alreadyCancelView();
			break;

		// State 5 requests the route, centres on the start, and has checkNetThread wait for a
		// location before wiring navigation to the start point. Pool orders then clear the map and
		// reload the passenger list.
		case 5:
			Log.i(TAG, "=======STATE_YIJIEDAN======");
			alreadyRecivOrders();
			mShangche_image.setImageResource(R.drawable.list_item_btn_shangche);
			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(enNode)
					.to(stNode));
			mBaidumap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(new LatLng(book.getStartLatitude() / 1E6, book
							.getStartLongitude() / 1E6)));
			if ((book.getBookType() == 12 || book.getBookType() == 22)
					&& mBaidumap != null) {
				mBaidumap.clear();
				getpassger();
			}
			checkNetThread(101);
			break;

		// State 6 shows the alighting icon and waits for a location to wire navigation to the end
		// point. Non-pool types redraw the trajectory one second later, and all types then refresh
		// figures and centre on the start.
		case 6:
			Log.i(TAG, "=======STATE_YISHANGCHE======");
			alreadyUpTheTrain();
			mShangche_image
					.setImageResource(R.drawable.list_item_btn_xiache);
			if (book.getBookState() == 7) {

				mShangche_image.setOnClickListener(null);
				linearLayout2.setVisibility(View.GONE);
				dialog.showDialog("乘客已下车!");
				if (pricechuDialog != null) {
					pricechuDialog.dismiss();
				}
				if (priceDialog != null) {
					priceDialog.dismiss();
				}
				dialog.show();
			} else if (book.getBookState() == 10) {

				mShangche_image.setOnClickListener(null);
				linearLayout2.setVisibility(View.GONE);
				dialog.showDialog("乘客已支付!");
				dialog.show();
			} else {
				linearLayout2.setVisibility(View.VISIBLE);
			}

			checkNetThread(103);
			if ((book.getBookType() == 12 || book.getBookType() == 22)
					&& mBaidumap != null) {
				mBaidumap.clear();
				getpassger();
			} else {
				// Types other than 12 and 22 draw the trajectory one second later through handler.
				// Types 12 and 22 clear the map and reload the passenger list instead.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getGuiJi(false);
					}
				}, 1000);
			}
			getcar();
			mBaidumap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(new LatLng(book.getStartLatitude() / 1E6, book
							.getStartLongitude() / 1E6)));
			break;

		// State 7 closes any open pricing dialogs, shows the payment-reminder button, stops
		// polling, and draws the finished trajectory with the end flag.
		case 7:
			Log.i(TAG, "=======STATE_YIXIACHE======");
			if (pricechuDialog != null) {
				pricechuDialog.dismiss();
			}
			if (priceDialog != null) {
				priceDialog.dismiss();
			}
			cancelLoadingDialog();
			alreadyDownTheTrain();
			if (book.getBookState() == 7) {
				bglayout.setVisibility(View.GONE);
			} else {
				bglayout.setVisibility(View.VISIBLE);
			}
			if (book.getBookType() == 22 || book.getBookType() == 12) {
				getpassger();
			}
			iscar = false;
			monery = book.getPrice();
			getcar();
			getGuiJi(true);
			break;

		// State 11 shows the read-only rating view with the stored star count.
		case 11:
			Log.i("NewOrderDetail", "=======STATE_YIPINGJIA======");
			alreadyPingJiaView();
			getGuiJi(true);
			gradViewAdapter.notifyDataSetChanged();
			break;

		// In state 10, rating stays open while isPlP is 0; otherwise the stored rating is shown
		// read-only with the star listeners removed.
		case 10:
			Log.i(TAG, "=======STATE_YIZHIFU======");
			iscar = false;
			if (book.getBookState() > 2) {
				TaxiApp.isplayvoice = true;
				if (TaxiApp.isplayvoice) {
					monery = book.getPrice();
				}
			} else {
				TaxiApp.isplayvoice = false;
			}
			alreadyPayingView();
			if (book.getIsPlP() == 0) {
				mBtn_text.setText("提交评价");
				myuyue_layout.setVisibility(View.VISIBLE);
				mBtn_text.setVisibility(View.VISIBLE);
				mFaqif_btn_text.setVisibility(View.GONE);
				mXianjins_btn_text.setVisibility(View.GONE);
				mBtn_text.setBackgroundResource(R.drawable.yuanjiao_huang);
				// Replaces onClick's reminder handling for this button; submitting needs at least
				// one star chosen.
				mBtn_text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (starnum != 0) {
							showLoadingDialog("");
							pinglunBookAction(starnum);
						} else {
							ToastUtil.show(context, "请选择星级后提交");
						}
					}
				});
				// The payment channel decides whether the price and related views stay visible.
				panduanIsxian(book.get_PAYMENT_CHANNEL());
			} else {
				setIsxianjinzhifu();
				mFaqif_btn_text.setVisibility(View.GONE);
				mXianjins_btn_text.setVisibility(View.GONE);
				mBtn_text.setText("已评价");
				mBtn_text.setVisibility(View.GONE);
				setstar(book.getPlResult());
				mFeiyongmingxi.setVisibility(View.VISIBLE);
				mBtn_text.setBackgroundResource(R.drawable.yuanjiao_huang);
				mBtn_text.setOnClickListener(null);
				mStar1.setOnClickListener(null);
				mStar2.setOnClickListener(null);
				mStar3.setOnClickListener(null);
				mStar4.setOnClickListener(null);
				mStar5.setOnClickListener(null);
				panduanIsxian(book.get_PAYMENT_CHANNEL());
			}
			getGuiJi(true);
			break;

		// State 12 stops polling and shows the input layout, then refreshes the figures and draws
		// the finished trajectory.
		case 12:
			inputMoney();
			if (whogooff != 0) {
				if (whogooff == 1) {
					if (book.getBookType() < 3) {
						mBtn_layout.setVisibility(View.VISIBLE);
						mBtn_text.setVisibility(View.GONE);
						mFaqif_btn_text.setVisibility(View.VISIBLE);
						mXianjins_btn_text.setVisibility(View.VISIBLE);
					} else {
						mBtn_layout.setVisibility(View.VISIBLE);
						mBtn_text.setVisibility(View.GONE);
						mFaqif_btn_text.setVisibility(View.VISIBLE);
						mXianjins_btn_text.setVisibility(View.GONE);
					}
				} else {
					linearLayout2.setVisibility(View.GONE);
					mFaqif_btn_text.setVisibility(View.GONE);
					mXianjins_btn_text.setVisibility(View.GONE);
				}
			}
			getcar();
			getGuiJi(true);
			break;

		// State 8 means the order's execution failed; the case falls through to default, which
		// only breaks.
		case 8:
			iscar = false;
			if (book.getBookType() == 22 || book.getBookType() == 12) {
				getpassger();
			}
			executeFailOrderView();
		default:
			break;
		}

		// The trip-figures panel shows from state 5 on, except in state 8, and types below 3 or
		// type 12 hide it again in state 6.
		if (book.getBookState() >= 5 && book.getBookState() != 8) {
			myuyue_layout.setVisibility(View.VISIBLE);
			if ((book.getBookType() < 3 || book.getBookType() == 12)
					&& (book.getBookState() == 6 || book.getBookState() == 4
							|| book.getBookState() == 8 || book.getBookState() == 3)) {
				myuyue_layout.setVisibility(View.GONE);
			} else {
				myuyue_layout.setVisibility(View.VISIBLE);
			}
		} else {
			myuyue_layout.setVisibility(View.GONE);
		}

		if (isShow) {
			bglayout.setVisibility(View.GONE);
		}
		cancelLoadingDialog();
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
	}

	@Override
	public void onGetMassTransitRouteResult(
			MassTransitRouteResult massTransitRouteResult) {
	}

	/** 百度坐标(BD09)转换为国测局坐标(GCJ02) */
	public static LatLng bd09_To_Gcj02(double bd_lat, double bd_lon) {
		// Shifts the BD09 point by the fixed offsets and takes it to polar form. It then trims the
		// radius and angle by small sine and cosine terms and returns to Cartesian form; the
		// result is still in degrees, latitude first.
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 2e-05 * Math.sin(pi * 3000.0 / 180.0 * y);
		double theta = Math.atan2(y, x) - 3e-06 * Math.cos(pi * 3000.0 / 180.0 * x);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		return new LatLng(gg_lat, gg_lon);
	}

	/**
	 * Route overlay for state 5 with custom markers; the terminal icon follows the passenger
	 * chosen in the grid.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.mipmap.track_map2_start);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			int man = R.mipmap.track_map2_end;
			// chooseimgend 0 to 3 picks man_11 to man_44, matching the grid markers man1 to man4;
			// any other position keeps the end flag.
			switch (chooseimgend) {
			case 0:
				man = R.mipmap.man_11;
				break;
			case 1:
				man = R.mipmap.man_22;
				break;
			case 2:
				man = R.mipmap.man_33;
				break;
			case 3:
				man = R.mipmap.man_44;
				break;
			default:
				break;
			}
			return (BitmapDescriptorFactory.fromResource(man));
		}

	}

	/**
	 * Pool version of getPrice: it reads data.price from getCarpoolPrice and shows
	 * PoolPriceDialog. Confirming calls xiache, whose listener sends the dialog's pool price as
	 * zfy.
	 */
	protected void getAllPrice() {
		AsyncUtil.goAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return getPriceAll();
			}
		}, new LoadCallback<String>() {
			@Override
			public void handle(String param) {
				try {
					JSONObject result = new JSONObject(param);
					int error = result.getInt("error");
					if (error == 0) {
						int price = result.getJSONObject("data").getInt("price");
						poolPriceDialog = new PoolPriceDialog(context,
								R.style.MyDialog, price,
								new PoolPriceDialog.PoolPriceCallBack() {
									@Override
									public void cancall() {
										cancelLoadingDialog();
									}

									@Override
									public void callback() {
										cancelLoadingDialog();
										xiache();
									}
								});
						poolPriceDialog.show();
					} else {
						cancelLoadingDialog();
					}
				} catch (Exception e) {
					cancelLoadingDialog();
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Asks for the pool price by order id only; no taxi id goes in the body.
	 */
	private String getPriceAll() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("action", "receivedAction");
		jo.put("method", "getCarpoolPrice");
		jo.put("orderId", book.getId());
		byte[] results = TcpClient.send(TaxiState.Driver.id, jo);
		Log.d("xxb", "getScoreList req:" + jo.toString());
		String result = new String(results, "utf-8");
		Log.d("xxb", "getScoreList res:" + result);
		return result;
	}

	/**
	 * Parses a displayed price and returns 0 for anything that does not parse. change() first
	 * turns "" into "0" and ".5" into "0.5".
	 */
	private double getNumber(String et) {
		double d = 0;
		try {
			d = Double.parseDouble(change(et));
		} catch (Exception e) {
		}
		return d;
	}

	private String change(String str) {
		if (str.equals("")) {
			str = "0";
		} else if (str.startsWith(".")) {
			str = "0" + str;
		}
		return str;
	}

	/** 移动到指定的LatLng的位置 */
	private void movelatlng(LatLng lat) {
		// Animates the map to the point rather than jumping there.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(lat);
		mBaidumap.animateMapStatus(u);
	}

	/** 画线 */
	private void paintingLine(List<LatLng> points) {

		// An empty list draws nothing. A single point is added twice so the polyline gets two
		// points, which also grows the caller's list.
		if (points.size() > 0) {
			if (points.size() == 1) {
				points.add(points.get(0));
			}
			OverlayOptions ooPolyline = new PolylineOptions().color(
					Color.parseColor("#90acdf")).width(7).points(points);
			mBaidumap.addOverlay(ooPolyline);
		}
	}

	/**
	 * 
	 * @Description:获得取消原因
	 */
	private String getreson(String nums) {
		// Maps reason code 2048, 1024 or 512 to entries 0, 1 and 2 of Config.resonlist; any other
		// value, including text that does not parse, yields an empty string.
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

	private void setIsxianjinzhifu() {
		// Panel visibility follows the app-wide TaxiApp.isplayvoice flag.
		if (TaxiApp.isplayvoice) {
			myuyue_layout.setVisibility(View.VISIBLE);
		} else {
			myuyue_layout.setVisibility(View.GONE);
		}
	}

	// 订单已支付才会调用
	private void panduanIsxian(int paymentid) {
		// Channels 0, 1 and 5 show the price. Channel 7 hides the price, the fee-detail link,
		// view_layout and the reminder text; other channels change nothing.
		if (paymentid == 0) {
			mPrice_text.setVisibility(View.VISIBLE);
		} else if (paymentid == 1) {
			mPrice_text.setVisibility(View.VISIBLE);
		} else if (paymentid == 5) {
			mPrice_text.setVisibility(View.VISIBLE);
		} else if (paymentid == 7) {
			mPrice_text.setVisibility(View.INVISIBLE);
			mFeiyongmingxi.setVisibility(View.GONE);
			findViewById(R.id.view_layout).setVisibility(View.GONE);
			mCuikuan_textview.setVisibility(View.GONE);
		}
	}

	/**
	 * Divides by 1000 and keeps one decimal by rounding hundreds. For example, 1234 gives
	 * round(12.34) = 12 and then 1.2, while 50 gives round(0.5) = 1 and so 0.1; anything below 50
	 * gives "0".
	 */
	private String changlength(int num) {
		DecimalFormat format = new DecimalFormat("#.#");
		String str = "";
		if (num < 50) {
			str = "0";
		} else {
			str = (double) Math.round(num / 100.0) / 10.0 + "";
		}
		return str;
	}

	/**
	 * Divides by 100 and keeps two decimals with RoundingMode.DOWN, so extra digits are cut, not
	 * rounded; 12345 gives 123.45 and 0 gives "0".
	 */
	@SuppressLint("NewApi")
	private String changpric(int num) {
		DecimalFormat format = new DecimalFormat("0.00");
		format.setRoundingMode(RoundingMode.DOWN);
		String price = "";
		if (num == 0) {
			price = "0";
		} else {

			price = format.format(num / 100.0);
		}
		return price;
	}

	// 等待定位可用后发送消息的线程
	private void checkNetThread(final int what) {
		// Checks every 500 ms until TaxiApp.self has a non-zero latitude, sends what once, then
		// ends after one more sleep. Each call starts its own thread, so every initData pass in
		// states 5 and 6 delivers its own message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean istrue = true;
				while (istrue) {
					if (TaxiApp.self.lat != 0) {
						Message msg = new Message();
						msg.what = what;
						handler.sendMessage(msg);
						istrue = false;
					}
					SystemClock.sleep(500);
				}
			}

		}).start();
	}

	/** 退出的方法 ，为了在功能退出的时候关闭线程 */
	@Override
	protected void onDestroy() {
		// Clearing iscar ends the polling thread at its next wake-up, and removing the observer
		// stops state events from reaching this screen. Waiting checkNetThread threads still post
		// once a location appears.
		iscar = false;
		EventBus.getInstance().deleteObserver("book_state_change_UI", stateChangeObserver);
		super.onDestroy();
	}

	/** 乘客上车通知 **/
	private void executeCarStateChange() {
		// Runs the carStateChange request on its own thread after boarding succeeds; a failure is
		// only logged.
		new Thread() {
			@Override
			public void run() {
				try {
					carStateChange();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void initView() {
		// Binds every view. Clickable ones route to onClick and grid items to onItemClick; this
		// must run before initGridView and initData write to these fields.
		bglayout = (LinearLayout) findViewById(R.id.bg);
		headView = (HeadView) findViewById(R.id.headView);
		headView.getRightBut().setVisibility(View.GONE);
		mStart_text = (TextView) findViewById(R.id.start_text);
		mEnd_text = (TextView) findViewById(R.id.end_text);
		mzhong_image = (ImageView) findViewById(R.id.zhong_image);
		mCall_image = (ImageView) findViewById(R.id.call_image);
		mCall_image.setEnabled(true);
		mCall_image.setOnClickListener(this);
		mTime_text = (TextView) findViewById(R.id.time_text);
		mOrdernum_text = (TextView) findViewById(R.id.ordernum_text);
		myuyue_layout = (LinearLayout) findViewById(R.id.yuyue_layout);
		mMileage_text = (TextView) findViewById(R.id.mileage_text);
		mLength_text = (TextView) findViewById(R.id.length_text);
		mPrice_text = (TextView) findViewById(R.id.price_text);
		mPingjia_layout = (LinearLayout) findViewById(R.id.pingjia_layout);
		mStar1 = (ImageView) findViewById(R.id.star1);
		mStar2 = (ImageView) findViewById(R.id.star2);
		mStar3 = (ImageView) findViewById(R.id.star3);
		mStar4 = (ImageView) findViewById(R.id.star4);
		mStar5 = (ImageView) findViewById(R.id.star5);
		mCuikuan_textview = (TextView) findViewById(R.id.cuikuan_textview);
		mBtn_layout = (LinearLayout) findViewById(R.id.btn_layout);
		mBtn_text = (TextView) findViewById(R.id.btn_text);
		mDaohang_image = (ImageView) findViewById(R.id.daohang_image);
		mShangche_image = (ImageView) findViewById(R.id.shangche_image);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		mQuxiaoLayout = (LinearLayout) findViewById(R.id.quxiao_layout);
		mStateTextView = (TextView) findViewById(R.id.state);
		mWhen = (TextView) findViewById(R.id.when);
		mWhy = (TextView) findViewById(R.id.why);
		mFeiyongmingxi = (TextView) findViewById(R.id.feiyongmingxi);
		mFaqif_btn_text = (TextView) findViewById(R.id.faqif_btn_text);
		mXianjins_btn_text = (TextView) findViewById(R.id.xianjins_btn_text);
		mDinWImage = (ImageView) findViewById(R.id.dingwei);
		gridview = (NoScrollGridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(this);
		mDinWImage.setOnClickListener(this);
		mFeiyongmingxi.setOnClickListener(this);
		mFaqif_btn_text.setOnClickListener(this);
		mXianjins_btn_text.setOnClickListener(this);
		mShangche_image.setOnClickListener(this);
		mBtn_text.setOnClickListener(this);
	}

	private void inputMoney() {
		// Layout for state 12: stops polling, stores the price in monery, and hides the in-trip,
		// cancel and rating parts.
		iscar = false;
		monery = book.getPrice();
		mMapView.setVisibility(View.VISIBLE);
		mCall_image.setVisibility(View.VISIBLE);
		mQuxiaoLayout.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.GONE);
		mPingjia_layout.setVisibility(View.GONE);
		mCuikuan_textview.setVisibility(View.GONE);
		mzhong_image.setVisibility(View.VISIBLE);
		mEnd_text.setVisibility(View.VISIBLE);
		mEnd_text.setText(book.getEndAddress());
		mFeiyongmingxi.setVisibility(View.GONE);
	}

	private void alreadyPayingView() {
		// Layout for state 10 before rating: shows the rating row, and each star sets that many
		// stars through setstar.
		mMapView.setVisibility(View.VISIBLE);
		mCall_image.setVisibility(View.VISIBLE);
		mQuxiaoLayout.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.GONE);
		mPingjia_layout.setVisibility(View.VISIBLE);
		mCuikuan_textview.setVisibility(View.GONE);
		mFeiyongmingxi.setVisibility(View.GONE);
		myuyue_layout.setVisibility(View.VISIBLE);
		mzhong_image.setVisibility(View.VISIBLE);
		mEnd_text.setVisibility(View.VISIBLE);
		mEnd_text.setText(book.getEndAddress());
		mBtn_layout.setVisibility(View.VISIBLE);
		mFaqif_btn_text.setVisibility(View.GONE);
		mXianjins_btn_text.setVisibility(View.GONE);
		mStar1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setstar(1);

			}
		});
		mStar2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				setstar(2);

			}
		});
		mStar3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				setstar(3);
			}
		});
		mStar4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				setstar(4);
			}
		});
		mStar5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				setstar(5);
			}
		});
	}

	private void alreadyPingJiaView() {
		// Read-only rating layout: shows the stored rating from getPlResult and removes every star
		// and button listener.
		iscar = false;
		mMapView.setVisibility(View.VISIBLE);
		mCall_image.setVisibility(View.VISIBLE);
		mQuxiaoLayout.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.GONE);
		mPingjia_layout.setVisibility(View.VISIBLE);
		mCuikuan_textview.setVisibility(View.GONE);
		myuyue_layout.setVisibility(View.VISIBLE);
		setIsxianjinzhifu();
		mzhong_image.setVisibility(View.VISIBLE);
		mEnd_text.setVisibility(View.VISIBLE);
		mEnd_text.setText(book.getEndAddress());
		mBtn_layout.setVisibility(View.VISIBLE);
		mFeiyongmingxi.setVisibility(View.VISIBLE);
		mBtn_text.setVisibility(View.VISIBLE);
		mFaqif_btn_text.setVisibility(View.GONE);
		mXianjins_btn_text.setVisibility(View.GONE);
		panduanIsxian(book.get_PAYMENT_CHANNEL());
		mBtn_text.setText("已评价");
		mBtn_text.setVisibility(View.GONE);
		mBtn_text.setBackgroundResource(R.drawable.yuanjiao_huang);
		setstar(book.getPlResult());
		mBtn_text.setOnClickListener(null);
		mStar1.setOnClickListener(null);
		mStar2.setOnClickListener(null);
		mStar3.setOnClickListener(null);
		mStar4.setOnClickListener(null);
		mStar5.setOnClickListener(null);
	}

	private void alreadyUpTheTrain() {
		// Layout for state 6; it clears the map before the trajectory is redrawn.
		mMapView.setVisibility(View.VISIBLE);
		mBaidumap.clear();
		mCall_image.setVisibility(View.VISIBLE);
		mQuxiaoLayout.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.VISIBLE);
		mPingjia_layout.setVisibility(View.GONE);
		mCuikuan_textview.setVisibility(View.GONE);
		mBtn_layout.setVisibility(View.GONE);
		mFeiyongmingxi.setVisibility(View.GONE);
		mBtn_text.setVisibility(View.GONE);
		mFaqif_btn_text.setVisibility(View.VISIBLE);
		mXianjins_btn_text.setVisibility(View.VISIBLE);
	}

	private void alreadyDownTheTrain() {
		// Layout for state 7: btn_text becomes the payment reminder, which onClick's btn_text case
		// handles.
		mMapView.setVisibility(View.VISIBLE);
		mCall_image.setVisibility(View.VISIBLE);
		mQuxiaoLayout.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.GONE);
		mPingjia_layout.setVisibility(View.GONE);
		mCuikuan_textview.setVisibility(View.VISIBLE);
		mzhong_image.setVisibility(View.VISIBLE);
		mEnd_text.setVisibility(View.VISIBLE);
		mEnd_text.setText(book.getEndAddress());
		mBtn_layout.setVisibility(View.VISIBLE);
		mFeiyongmingxi.setVisibility(View.GONE);
		mFaqif_btn_text.setVisibility(View.GONE);
		mXianjins_btn_text.setVisibility(View.GONE);
		myuyue_layout.setVisibility(View.VISIBLE);
		mBtn_text.setVisibility(View.VISIBLE);
		mBtn_text.setText("我要催款");
		mBtn_text.setBackgroundResource(R.drawable.yuanjiao_hong);
	}

	private void alreadyCancelView() {
		// Cancelled layout for state 4: hides the map, disables calling, and shows the reason from
		// getreson with the cancellation time.
		mQuxiaoLayout.setVisibility(View.VISIBLE);
		mCall_image.setEnabled(false);
		mCall_image.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.GONE);
		mPingjia_layout.setVisibility(View.GONE);
		mCuikuan_textview.setVisibility(View.GONE);
		mBtn_layout.setVisibility(View.GONE);
		mMapView.setVisibility(View.GONE);
		mStateTextView.setText("订单已取消");
		mWhy.setText(getreson(book.getReason()));
		mWhen.setText(book.getCancellation_time() + "订单已取消");
		myuyue_layout.setVisibility(View.GONE);
		mFeiyongmingxi.setVisibility(View.GONE);
		mDinWImage.setVisibility(View.GONE);
	}

	private void executeFailOrderView() {
		// Same layout as alreadyCancelView but with failure text; used for state 8.
		mQuxiaoLayout.setVisibility(View.VISIBLE);
		mCall_image.setEnabled(false);
		mCall_image.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.GONE);
		mPingjia_layout.setVisibility(View.GONE);
		mCuikuan_textview.setVisibility(View.GONE);
		mBtn_layout.setVisibility(View.GONE);
		mMapView.setVisibility(View.GONE);
		mStateTextView.setText("订单执行失败");
		mWhy.setText(getreson(book.getReason()));
		mWhen.setText(book.getCancellation_time() + "订单执行失败");
		myuyue_layout.setVisibility(View.GONE);
		mFeiyongmingxi.setVisibility(View.GONE);
		mDinWImage.setVisibility(View.GONE);
	}

	private void alreadyRecivOrders() {
		// Layout for state 5: map, call button and trip panel visible, rating and action buttons
		// hidden.
		mMapView.setVisibility(View.VISIBLE);
		mCall_image.setVisibility(View.VISIBLE);
		mQuxiaoLayout.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.VISIBLE);
		mPingjia_layout.setVisibility(View.GONE);
		mCuikuan_textview.setVisibility(View.GONE);
		mBtn_layout.setVisibility(View.GONE);
		mFeiyongmingxi.setVisibility(View.GONE);
		myuyue_layout.setVisibility(View.VISIBLE);
	}

	private void pinglunBookAction(final int star) {
		// Submits the star rating. Success thanks the driver and refetches the order, and failure
		// shows a message. Either way it then reloads the passenger list and loads the grid's
		// first entry, so pool orders move to that passenger.
		AsyncUtil.goAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return pinglunBookActionNet(star);
			}
		}, new LoadCallback<String>() {
			@Override
			public void handle(String param) {
				try {
					JSONObject result = new JSONObject(param);
					int error = result.getInt("error");
					if (error == 0) {
						ToastUtil.show(NewOrderDetail.this, "感谢您的评价！");
						getbook(book.getId());
					} else {
						ToastUtil.show(NewOrderDetail.this, "评价失败");
						cancelLoadingDialog();
					}
					getpassger();
					PerSonBean bookBean = (PerSonBean) gradViewAdapter
							.getItem(0);
					long parseLong = Long.parseLong(bookBean.getOrderId());
					book.setId(parseLong);
					getbook(parseLong);
					Log.d("yhq", error + "");
				} catch (Exception e) {
					cancelLoadingDialog();
					e.printStackTrace();
				}
			}
		});
	}

	private String pinglunBookActionNet(int star) throws Exception {
		// code and busCode go out empty; the rating travels as plResult with the passenger id as
		// ckId.
		JSONObject jo = new JSONObject();
		jo.put("action", "receivedAction");
		jo.put("method", "setDriverReview");
		jo.put("code", "");
		jo.put("book_id", book.getId());
		jo.put("taxiId", TaxiState.Driver.id);
		jo.put("ckId", book.getPassengerId());
		jo.put("busCode", "");
		jo.put("plResult", star);
		jo.put("cityId", TaxiState.Driver.cityId);
		jo.put("cityName", TaxiState.Driver.cityName);
		jo.put("createUser", TaxiState.Driver.id);
		jo.put("clientType", "android");
		jo.put("clientVersion", TaxiApp.versionName);
		byte[] results = TcpClient.send(TaxiState.Driver.id, jo);
		Log.d("xxb", "getScoreList req:" + jo.toString());
		String result = new String(results, "utf-8");
		Log.d("xxb", "getScoreList res:" + result);
		return result;
	}

	private void cuikuanAction() {
		// Sends the payment reminder. Error 0 confirms it, and error 21 says a notice was already
		// sent and asks for a five-minute wait; other codes show nothing. complete() closes the
		// loading dialog opened in onClick.
		AsyncUtil.goAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return cuikuanActionNet();
			}
		}, new LoadCallback<String>() {
			@Override
			public void complete() {
				super.complete();
				cancelLoadingDialog();
			}
			@Override
			public void handle(String param) {
				try {
					JSONObject result = new JSONObject(param);
					int error = result.getInt("error");
					if (error == 0) {
						Log.d("yhq", error + "");
						ToastUtil.show(context, "催款成功");
					} else if (error == 21) {
						ToastUtil.show(context, "已通知，等5分钟再催！");
					}
				} catch (Exception e) {
					cancelLoadingDialog();
					e.printStackTrace();
				}
			}
		});
	}

	private String cuikuanActionNet() throws Exception {
		// The reminder is keyed by the order id under "id".
		JSONObject jo = new JSONObject();
		jo.put("action", "receivedAction");
		jo.put("method", "reminderPay");
		jo.put("id", book.getId());
		byte[] results = TcpClient.send(TaxiState.Driver.id, jo);
		Log.d("xxb", "getScoreList req:" + jo.toString());
		String result = new String(results, "utf-8");
		Log.d("xxb", "getScoreList res:" + result);
		return result;
	}

	private void setstar(int num) {
		// Shows num star_down images followed by star_up ones and stores num in starnum, so 3
		// gives three star_down and two star_up. Values outside 0 to 5 change nothing.
		switch (num) {
		case 0:
			mStar1.setImageResource(R.mipmap.star_up);
			mStar2.setImageResource(R.mipmap.star_up);
			mStar3.setImageResource(R.mipmap.star_up);
			mStar4.setImageResource(R.mipmap.star_up);
			mStar5.setImageResource(R.mipmap.star_up);
			starnum = 0;
			break;
		case 1:
			mStar1.setImageResource(R.mipmap.star_down);
			mStar2.setImageResource(R.mipmap.star_up);
			mStar3.setImageResource(R.mipmap.star_up);
			mStar4.setImageResource(R.mipmap.star_up);
			mStar5.setImageResource(R.mipmap.star_up);
			starnum = 1;
			break;
		case 2:
			mStar1.setImageResource(R.mipmap.star_down);
			mStar2.setImageResource(R.mipmap.star_down);
			mStar3.setImageResource(R.mipmap.star_up);
			mStar4.setImageResource(R.mipmap.star_up);
			mStar5.setImageResource(R.mipmap.star_up);
			starnum = 2;
			break;
		case 3:
			mStar1.setImageResource(R.mipmap.star_down);
			mStar2.setImageResource(R.mipmap.star_down);
			mStar3.setImageResource(R.mipmap.star_down);
			mStar4.setImageResource(R.mipmap.star_up);
			mStar5.setImageResource(R.mipmap.star_up);
			starnum = 3;
			break;
		case 4:
			mStar1.setImageResource(R.mipmap.star_down);
			mStar2.setImageResource(R.mipmap.star_down);
			mStar3.setImageResource(R.mipmap.star_down);
			mStar4.setImageResource(R.mipmap.star_down);
			mStar5.setImageResource(R.mipmap.star_up);
			starnum = 4;
			break;
		case 5:
			mStar1.setImageResource(R.mipmap.star_down);
			mStar2.setImageResource(R.mipmap.star_down);
			mStar3.setImageResource(R.mipmap.star_down);
			mStar4.setImageResource(R.mipmap.star_down);
			mStar5.setImageResource(R.mipmap.star_down);
			starnum = 5;
			break;
		default:
			break;
		}
	}

}
