/*
 * Drives the driver's order detail screen for one order: a Baidu map with the car, route and
 * trajectory, a passenger-list fragment, and the boarding and drop-off actions. initView sets up
 * the map, location client and route search, then calls initRecourse, which registers the
 * order-state observer, builds the OrdersDetailActive request object, attaches
 * NewOrderDetailFragment and calls initData to read the intent and request the order. Server
 * replies come back through backOrdersActiveResult by target code, and order states 5 (accepted),
 * 6 (on board) and 7 (off) are then applied in backForResult, which also takes the listener codes
 * -10 and 2561 to 2566. Boarding and drop-off both confirm, reverse-geocode the device position,
 * then send an onTrain request over TcpClient off the main thread. Stored coordinates are integers
 * scaled by one million, and while iscar is set a scheduled task asks for the car position every
 * ten seconds.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.bean.GetPriceBean;
import cn.com.valmevo.qcxtaxisj.bean.PerSonBean;
import cn.com.valmevo.qcxtaxisj.bean.PriceBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.TcpClient;
import cn.com.valmevo.qcxtaxisj.dialog.MyDialog;
import cn.com.valmevo.qcxtaxisj.dialog.PoolPriceDialog;
import cn.com.valmevo.qcxtaxisj.dialog.PriceChuDialog;
import cn.com.valmevo.qcxtaxisj.dialog.PriceDialog;
import cn.com.valmevo.qcxtaxisj.dialog.ToastDialog;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.factory.OrdersDetailActiveFactory;
import cn.com.valmevo.qcxtaxisj.fragment.NewOrderDetailFragment;
import cn.com.valmevo.qcxtaxisj.interfaces.FragAdMessageListener;
import cn.com.valmevo.qcxtaxisj.order.OrdersDetailActive;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BaiDuNaviUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的订单详情页
 */
public class NewOrderDetailActivity extends BaseHomeActivity implements OnGetRoutePlanResultListener, BDLocationListener,
        View.OnClickListener, FragAdMessageListener, OrdersDetailActive.OrdersActiveListener, BaiduMap.OnMapStatusChangeListener {
    private static final String TAG = NewOrderDetailActivity.class.getSimpleName();
// 底部布局的孩子根据订单的所处状态来更新
    private LinearLayout footerLayout;
    private MapView mMapView = null;
    private BaiduMap mBaidumap = null;
    private RoutePlanSearch mSearch = null;
    /**
     * Static handle to the live instance, used as the Context for toasts and dialogs raised from
     * geocoder, network and dialog callbacks; set in initRecourse.
     */
    public static NewOrderDetailActivity self;
    /**
     * Created in initRecourse; every order, passenger, trajectory and car-position request goes
     * through it, and its replies come back through backOrdersActiveResult with a target code.
     */
    public static OrdersDetailActive mDetailActive;
    /**
     * When true, a successfully loaded order (reply target 1) also fetches the passenger list;
     * when false, the order's state is applied directly through backForResult.
     */
    public static boolean isOrderType = true;
    /**
     * iscar gates the ten-second car-position poll and is set to true only when state 5 or 6 is
     * applied; isFinish holds the flag from the last passenger-list reply and picks the branch
     * taken in upatePassgersInfo.
     */
    private boolean iscar = false, isFinish = true;
    /**
     * Replaced by the one held by mDetailActive when online collection is confirmed (reply target
     * 3); its itemised fees are sent on drop-off for order types of 3 and above other than 12 and
     * 22.
     */
    private PriceBean priceBean = new PriceBean();// 价格
    private boolean isOrderChange = false;// 订单是否已经改变，不再接收包括执行失败、用户已取消等改变
    /**
     * Static and shared by both geocoder listeners; each reverse-geocode result overwrites them
     * just before the boarding or drop-off address string is built.
     */
    private static String biaozhi, jiedao;// 解析到的标志性建筑、解析到的街道
    private TextView mTitle;
    private View view;
    /**
     * Set from the order reply's flag, forced to true after a successful evaluation and to false
     * after a failed one or a boarding reply; upatePassgersInfo uses it to refresh only the
     * current order.
     */
    public static boolean isRefresh = false;
    /**
     * 订单对象
     */
    private BookBean book;
    /**
     * The order's forecast price, parsed to int from its string form each time an order reply
     * arrives.
     */
    public static int monery = 0;

    /**
     * Fragment对象
     */
    private FragmentManager fm;
    /**
     * Created and committed once in initRecourse to put the detail fragment into R.id.viewgroup.
     */
    private FragmentTransaction transaction;

    /**
     * 司机价格对话框  各种预约单
     */
    private PriceDialog priceDialog;
    /**
     * 排队价格对话框
     */
    private PoolPriceDialog poolPriceDialog;
    /**
     * 出行价格对话框
     */
    private PriceChuDialog pricechuDialog;

    /**
     * Shows the passenger-off and passenger-paid notices while state 6 is applied.
     */
    private ToastDialog dialog;

    /**
     * 页面跳转的Fragment
     */
    private NewOrderDetailFragment fragment;

    /**
     * 声明一个孩子监听
     */
    private FragAdMessageListener mListener;

    /**
     * Keeps the most recently attached fragment that implements FragAdMessageListener as
     * mListener, the channel for the codes sent to the detail fragment (1, 2819, 2820, 2823). A
     * fragment that doesn't implement it throws a ClassCastException, which is swallowed, so
     * mListener keeps its earlier value.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        try {
            mListener = (FragAdMessageListener) fragment;
        } catch (Exception e) {
        }
        super.onAttachFragment(fragment);
    }

    /**
     * 逆解析相关
     */
    private GeoCoder codershangche;// 逆解析当位置对象
    /**
     * Two separate geocoders let each listener know which action to send: a codershangche result
     * sends boarding (type 1), a coderxiache result sends drop-off (type 2).
     */
    private GeoCoder coderxiache;// 逆解析当位置对象

    /**
     * 定位相关
     */
    private LocationClient mLocClient;
    /**
     * This is the listener actually registered with mLocClient; the activity's own
     * onReceiveLocation body is empty.
     */
    private MyLocationListenner myListener = new MyLocationListenner();
    public float direction = 0;
    /**
     * Static; while true, the next location fix recenters the map and clears the flag, so only the
     * first fix after start, or after the GPS button is tapped, moves the camera.
     */
    public static boolean isFirstLoc = true;// 是否首次定位
    /**
     * One-shot flag: cleared the first time state 5 or 6 is applied and after any navigation
     * attempt ends, whether it succeeded or failed.
     */
    private boolean isNav = false;// 接单是否自动导航

    // 服务
    private ScheduledExecutorService scheduledThreadPool;

    /**
     * 路线规划相关
     */
    private PlanNode stNode;
    private PlanNode enNode;
    // 上车、下车状态图标
    private ImageView daoHangImg, shangCheImg;

    /**
     * 车辆浮动布局
     */
    private Marker startMarker, endMarker;
    /**
     * Marker options for the car, rebuilt on every car-position reply with the latest device
     * heading.
     */
    private OverlayOptions carPoint;
    private BitmapDescriptor start = BitmapDescriptorFactory
            .fromResource(R.mipmap.track_map_start);
    private BitmapDescriptor end = BitmapDescriptorFactory
            .fromResource(R.mipmap.track_map_end);
    private BitmapDescriptor che = BitmapDescriptorFactory
            .fromResource(R.mipmap.track_map2_che);
    private BitmapDescriptor che1 = BitmapDescriptorFactory
            .fromResource(R.mipmap.track_map2_che);
    private BitmapDescriptor che2 = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_car2_map);
    private BitmapDescriptor che3 = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_car4_map);
    private BitmapDescriptor che4 = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_car3_map);

    // 乘客位置图标
    private BitmapDescriptor man1 = BitmapDescriptorFactory
            .fromResource(R.mipmap.man_11);
    private ImageView gpsImg;

    /**
     * Inflates the layout and wires the toolbar, state icons, map, location client and route
     * search; it calls initRecourse itself before returning the view, so all of that setup runs
     * during view creation.
     */
    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.new_order_detail, null);
        // 工具栏设置
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);// 使用Toolbar替换ActionBar
        getSupportActionBar().setDisplayShowTitleEnabled(false);// 隐藏标题
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("订单详情");
        ImageView back = (ImageView) view.findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);
        // 初始化上车、下车状态图标
        daoHangImg = (ImageView) findView(R.id.daohang_image, view);
        shangCheImg = (ImageView) findView(R.id.shangche_image, view);
        footerLayout = (LinearLayout) findView(R.id.footerLayout, view);
        gpsImg = (ImageView) findView(R.id.gpsImg, view);

        // 地图相关
        mMapView = (MapView) view.findViewById(R.id.map);
        mBaidumap = mMapView.getMap();
        // 定位初始化，每隔一秒重新定位一次
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = initLocationOption();
        mLocClient.setLocOption(option);
        // Location fixes go to myListener, which only records the heading and recenters on the
        // first fix; the car marker's position is set from backCarLatLng instead.
        mLocClient.start();
        // 隐藏比例尺，显示缩放按钮
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(true);
        MapView.setMapCustomEnable(true);
        shangCheImg.setOnClickListener(this);
        mBaidumap.setOnMapStatusChangeListener(this);
        // 初始化路线规划
        mSearch = RoutePlanSearch.newInstance();
        // Driving route replies arrive in onGetDrivingRouteResult, which draws the first route
        // line.
        mSearch.setOnGetRoutePlanResultListener(this);
        // 复位到默认位置
        gpsImg.setOnClickListener(this);
        // 开启定位图层
        mBaidumap.setMyLocationEnabled(true);
        initRecourse();
        return view;
    }

    /**
     * Registers the order-state observer, reads the token and taxi id from the session, sets the
     * navigation preference, builds the request object, geocoders and detail fragment, then loads
     * the order, attaches the geocoder listeners and starts the position poll.
     */
    @Override
    protected void initRecourse() {
        // 清除内存
        Util.clearMemory(this);
        // 添加订单状态改变监听事件
        EventBus.getInstance().addObserver("book_state_change_UI", stateChangeObserver);
        // 设置音量
        setVolumeControlStream(3);
        String token = session.get("_token");
        final long taxtid = Long.valueOf(session
                .get("_TAXI_ID"));
        lists = new ArrayList<>();
        NewOrderDetailActivity.self = this;
        // The stored navigation preference becomes defaultNav; a missing value counts as false,
        // which keeps auto-navigation off for every later autoNavSetting call.
        String nav = session.get("navigation");
        if (nav != null) {
            defaultNav = Boolean.parseBoolean(nav);
        } else {
            defaultNav = false;
        }
        autoNavSetting(nav);
        dialog = new ToastDialog(this);
        bundle = new Bundle();

        OrdersDetailActiveFactory mActive = new OrdersDetailActiveFactory();
        // The factory builds the OrdersDetailActive from this activity and the session token;
        // registering this activity as its listener routes its replies into
        // backOrdersActiveResult.
        mDetailActive = mActive.getActives(this, token);
        mDetailActive.setmListener(this);
        // Two threads, though only the fixed-rate car-position task below is scheduled on the
        // pool.
        scheduledThreadPool = Executors.newScheduledThreadPool(2);
        codershangche = GeoCoder.newInstance();
        coderxiache = GeoCoder.newInstance();
        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();
        fragment = new NewOrderDetailFragment();
        bundle.putLong("taxtid", taxtid);
        // lists is still empty here; the fragment's list is filled later through setLists.
        bundle.putSerializable("lists", lists);
        fragment.setArguments(bundle);
        transaction.replace(R.id.viewgroup, fragment);
        // The transaction is added to the back stack, but onBackPressed is overridden to leave the
        // activity, so Back never pops this entry.
        transaction.addToBackStack(null);
        transaction.commit();

        // Runs only after mDetailActive and fragment exist, because it requests the order and the
        // reply is handed to the fragment.
        initData();

        // Boarding flow: shangche() reverse-geocodes the device position, and this listener sends
        // action type 1 with the address built as "landmark,street".
        codershangche.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                try {
                    // The first POI name is taken as the landmark; an empty POI list throws and
                    // falls into the catch below, which shows the poor-network toast and closes
                    // the loading dialog.
                    String biaozhi1 = reverseGeoCodeResult.getPoiList().get(0).name;
                    String jiedao1 = reverseGeoCodeResult.getAddressDetail().street;
                    jiedao = jiedao1;
                    biaozhi = biaozhi1;
                    // A missing landmark, or one whose text contains "null", is treated as a
                    // failed lookup and is not sent.
                    if (TextUtils.isEmpty(biaozhi) || biaozhi.contains("null")) {
                        ToastUtil.show(self, "目前网络不好!");
                        cancelLoadingDialog();
                    } else {
                        // TaxiApp.self.lat and lng are kept scaled by one million (they are
                        // divided by 1000000 everywhere else), so the cast keeps that scale; all
                        // fee arguments are zero for boarding.
                        dealBookAction(1, biaozhi + "," + jiedao, (int) TaxiApp.self.lat,
                                (int) TaxiApp.self.lng, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

                    }
                } catch (Exception e) {
                    // Also reached when the result itself is null, since the first dereference
                    // throws; the address is read only from a non-null result.
                    if (reverseGeoCodeResult != null) {
                        jiedao = reverseGeoCodeResult.getAddress();
                    }
                    ToastUtil.show(self, "目前网络不好!");
                    cancelLoadingDialog();
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                System.out.println("onGetGeoCodeResult:" + geoCodeResult.getAddress());
            }
        });
        // Drop-off flow: xiache() is called only after a fee dialog has been confirmed, so this
        // listener reads its values from the dialog that matches the order type.
        coderxiache.setOnGetGeoCodeResultListener(
                new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult location) {
                        if (location == null) {
                            ToastUtil.show(self, "目前网络不好!");
                            cancelLoadingDialog();
                        } else {
                            try {
                                String biaozhi1 = location.getPoiList()
                                        .get(0).name;
                                String jiedao1 = location.getAddressDetail().street;
                                jiedao = jiedao1;
                                biaozhi = biaozhi1;

                                if (TextUtils.isEmpty(biaozhi) || biaozhi.contains("null")) {
                                    ToastUtil.show(self, "目前网络不好!");
                                    cancelLoadingDialog();
                                } else {

                                    // Fee selection by type: type 22 sends only the carpool total
                                    // from poolPriceDialog; other types of 3 or more except 12
                                    // send the itemised fees from priceBean and priceDialog; types
                                    // below 3 and type 12 send the trip fee, other fees and their
                                    // sum from pricechuDialog.
                                    if (NewOrderDetailActivity.this.book.getBookType() >= 3 && NewOrderDetailActivity.this.book.getBookType() != 12) {
                                        if (NewOrderDetailActivity.this.book.getBookType() == 22) {
                                            // Carpool drop-off: the confirmed carpool price goes
                                            // into the total-fee (zfy) slot and every other fee is
                                            // zero.
                                            dealBookAction(2, biaozhi + "," + jiedao, (int) TaxiApp.self.lat, (int) TaxiApp.self.lng, 0, 0, 0, 0, 0, 0,
                                                    0, 0, 0, poolPriceDialog.getPoolPrice(), 0);
                                        } else {
                                            // priceDialog and priceBean were taken from
                                            // mDetailActive when online collection was confirmed
                                            // (reply target 3), so this branch depends on that
                                            // reply having arrived first.
                                            GetPriceBean bean = priceDialog.getPriceBean();
                                            dealBookAction(2, biaozhi + "," + jiedao, (int) TaxiApp.self.lat, (int) TaxiApp.self.lng, 0,
                                                    priceBean.getQbj(), priceBean.getLcf(), priceBean.getDsf(), priceBean.getYtf(),
                                                    priceBean.getYjf(), bean.getGlf(), bean.getTcf(), bean.getQtf(), bean.getZfy(), bean.getGsf());
                                        }


                                    } else {
                                        // Example: a trip fee of 30 and other fees of 5 send xcf
                                        // 30, qtf 5 and zfy 35.
                                        dealBookAction(2, biaozhi + "," + jiedao, (int) TaxiApp.self.lat, (int) TaxiApp.self.lng, pricechuDialog.getxingchef(), 0, 0, 0, 0, 0, 0, 0, pricechuDialog.getotherprice(), pricechuDialog.getxingchef() + pricechuDialog.getotherprice(), 0);
                                    }
                                    ETLog.d(TAG, "getBookType->" + book.getBookType());

                                }
                            } catch (Exception e) {
                                // Any exception here, such as an empty POI list, ends with the
                                // address fallback, the poor-network toast and the loading dialog
                                // closed.
                                e.printStackTrace();
                                jiedao = location.getAddress();
                                ToastUtil.show(self, "目前网络不好!");
                                cancelLoadingDialog();

                            }
                        }
                    }

                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                    }
                });
        // Starts at once and repeats every 10 seconds on a pool thread; it asks for the car
        // position only while iscar is true, and updateLocAndTrajectory also requires state 5 or
        // 6. The schedule stops when the pool is shut down on leaving or in onDestroy.
        scheduledThreadPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (iscar) {
                    // 当车的状态为已接单、已上车时，更新车的位置和车的轨迹
                    updateLocAndTrajectory();
                }
            }
        }, 0, 10, TimeUnit.SECONDS);


    }

    /**
     * Handles the GPS button, the boarding/drop-off state icon and the toolbar back arrow.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gpsImg:
                // 重新定位
                isFirstLoc = true;
                // Restarting the client with isFirstLoc set makes the next fix recenter the map at
                // zoom 13.
                mLocClient.start();
                break;
            // 点击状态图标
            case R.id.shangche_image:
                // 判断上车还是下车
                int bookState = book.getBookState();
                // State 5 (accepted) asks to confirm boarding and state 6 (on board) handles
                // drop-off; taps in other states do nothing.
                if (5 == bookState) {
                    dialog("上车");
                } else if (6 == bookState) {
                    ETLog.d(TAG, "已上车->" + target);
                    long moblie = book.getPassengerId();
                    // When the order's passenger id equals the driver's own id, the confirmation
                    // is skipped and LineReceivables is requested directly for the order.
                    if (moblie == TaxiState.Driver.id) {
                        try {
                            if (mDetailActive != null && book.getId() != null) {
                                mDetailActive.LineReceivables(book.getId());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        dialog("下车");
                    }
                }
                break;

            case R.id.toolbar_back:
                backRefreshResult(RESULT_CANCELED);
                break;
        }
    }

    // 进入页面时的目标状态，2:乘客已上车
    private int target = 1;

    /**
     * Reads the entry target and the order from the intent, decides footer visibility and
     * auto-navigation, then requests the full order and centers the map on its end point.
     */
    @Override
    protected void initData() {
        intent = getIntent();
        // A target of 0 turns auto-navigation on; 2 means the passenger is already aboard and
        // starts boarding at once; any other value only turns auto-navigation off.
        target = getIntent().getExtras().getInt("target");
        book = (BookBean) intent.getSerializableExtra("order");
        if (book == null) {
            book = new BookBean();
            // Without a serialized order, a bare BookBean is built from the id and type extras.
            // The flag extras "1" and "2" fill the same two fields, and if neither is set the id
            // stays unset and no request is made below.
            if (intent.getIntExtra("1", 0) == 1) {
                int bookType = (int) intent.getLongExtra("bookType", -1L);
                book.setId(intent.getLongExtra("bookid", -1L));
                book.setBookType(bookType);
            } else if (intent.getIntExtra("2", 0) == 2) {
                int bookType = (int) intent.getLongExtra("bookType", -1L);
                book.setId(intent.getLongExtra("bookid", -1L));
                book.setBookType(bookType);
            }

            // Types 12 and 22 show the footer whatever their state, because the bare bean has no
            // state yet.
            if (book.getBookType() == 12 || book.getBookType() == 22) {
                footerLayout.setVisibility(View.VISIBLE);
                isOrderType = true;
            }
            // Auto-navigation is never enabled for an order opened by id only.
            autoNavSetting("false");
        } else {
            // With a full order, the footer is shown only for types 12 and 22 in state 5 or 6;
            // isOrderType follows the same test and later decides whether passenger info is
            // fetched.
            if ((book.getBookType() == 12 || book.getBookType() == 22) && (book.getBookState() == 5 || book.getBookState() == 6)) {
                footerLayout.setVisibility(View.VISIBLE);
                isOrderType = true;
            } else {
                isOrderType = false;
                footerLayout.setVisibility(View.GONE);
            }

            if (target == 0) {
                autoNavSetting("true");
            } else {
                autoNavSetting("false");
                if (2 == target) {//乘客已上车
                    // Shows the loading dialog and reverse-geocodes the current position, which
                    // ends in a boarding request without asking for confirmation.
                    autoOnTheTrain();
                }
            }


        }
        long tempBookId = 0l;
        // A null id fails the instanceof test, leaving 0 and skipping the request.
        if (book.getId() instanceof Long) {
            tempBookId = book.getId();
        }

        if (0l != tempBookId) {
            // 获取订单，并将地图移到订单的终点
            mDetailActive.getNewBook(tempBookId, true);
            if (book.getEndLatitude() != null) {
                // Stored coordinates are integers scaled by one million: an end latitude of
                // 30250000 becomes 30.25.
                LatLng cenpt = new LatLng(((double) book.getEndLatitude()) / 1000000,
                        ((double) book.getEndLongitude()) / 1000000);
                mBaidumap.setMapStatus(MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().target(cenpt).zoom(19).build()));
            }
        } else {
            Log.i(TAG, "tempBookId->" + tempBookId);
            Log.i(TAG, "获取订单信息失败");
        }
    }

    /**
     * isNav ends up true only when the argument parses as "true" (case-insensitive) and the saved
     * preference defaultNav is on; a null argument, or the preference off, gives false.
     */
    private void autoNavSetting(String nav){
        if (nav != null && defaultNav) {
            isNav = Boolean.parseBoolean(nav);
        } else {
            isNav = false;
        }
    }

    /**
     * Same path as confirming boarding in the dialog, but without asking.
     */
    private void autoOnTheTrain() {
        showLoadingDialog("");
        shangche();
    }

    /**
     * Receives every mDetailActive reply, with target selecting its kind: -1 error text, 1 order,
     * 2 passenger list, 3 online collection, 4 boarding, 6 trajectory, 7 evaluation, 8 car
     * position, 9 payment reminder. isBoolean is read differently for each kind.
     */
    @Override
    public void backOrdersActiveResult(int target, BookBean mBookean,
                                       List<PerSonBean> mPerSonBean, List<LatLng> myPoints,
                                       JSONObject obj, String message, boolean isBoolean) {
        // When the session has no taxi id, nothing is handled and the loading dialog stays open.
        if (session.get("_TAXI_ID") != null) {
            final long taxtid = Long.valueOf(session.get("_TAXI_ID"));
            switch (target) {
                case -1:
                    ToastUtil.show(self, message);
                    break;
                // Order loaded: the fragment is refreshed first; then either the passenger list is
                // fetched, and its reply (target 2) applies the state later, or the order's state
                // is applied at once by passing it to backForResult as the result code.
                case 1:
                    isRefresh = isBoolean;
                    book = mBookean;
                    long moblie = book.getPassengerId();
                    if (target == 2 || moblie == TaxiState.Driver.id) {
                        autoNavSetting("false");
                    }
                    monery = Integer.valueOf(book.getForecastPrice());
                    try {
                        fragment.initOrdersData(isBoolean, mBookean);
                        if (isOrderType && isBoolean) {
                            // 获取当前订单的乘客信息
                            mDetailActive.getPassgersInfo(mBookean.getId(), taxtid, isBoolean);
                        } else {
                            backForResult(book.getBookState(), isBoolean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Passenger list: keeps it for stateChangeObserver, rebuilds the fragment list,
                // and clears isOrderChange so that the next state event for this order is
                // processed.
                case 2:
                    isFinish = isBoolean;
                    this.mPerSonBean = mPerSonBean;
                    upatePassgersInfo(mPerSonBean);
                    isOrderChange = false;
                    break;
                case 3:// 在线收款：确认价格后下车，取消则仍在车上
                    if (isBoolean) {
                        priceBean = mDetailActive.getPriceBean();
                        priceDialog = mDetailActive.getPriceDialog();
                        xiache();
                    }
                    break;
                // Boarding confirmed: when the screen opened with the passenger aboard, or the
                // passenger is the driver, the passenger list is reloaded; otherwise the fragment
                // gets code 2819.
                case 4:
                    isRefresh = false;
                    long moblie1 = book.getPassengerId();
                    if (NewOrderDetailActivity.this.target == 2 || moblie1 == TaxiState.Driver.id) {
                        try {
                            // 乘客上车时的应对
                            mDetailActive.getPassgersInfo(book.getId(), taxtid, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mListener.backForResult(2819, isBoolean);
                    }
                    break;
                // Trajectory reply: isBoolean marks a finished trip and selects the end-marker
                // display in getGuiJiUpdate.
                case 6:
                    if (myPoints != null) {// 有轨迹时更新地图轨迹
                        getGuiJiUpdate(myPoints, isBoolean);
                    } else {// 没有轨迹，移到订单起点
                        ToastUtil.show(self, "当前没有轨迹");
                        movelatlng(new LatLng(((double) book.getStartLatitude()) / 1000000,
                                ((double) book.getStartLongitude()) / 1000000));
                    }
                    break;
                // Evaluation reply: error 0 sends code 2820 to the fragment and reloads the
                // passenger list; any other code shows the failure toast.
                case 7:
                    try {
                        int error = obj.getInt("error");
                        if (error == 0) {
                            isRefresh = true;
                            ToastUtil.show(this, "感谢您的评价！");
                            try {
                                mListener.backForResult(2820, isBoolean);
                                mDetailActive.getPassgersInfo(book.getId(), taxtid, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            isRefresh = false;
                            ToastUtil.show(this, "评价失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // The car-position JSON is passed straight to the fragment.
                case 8:
                    try {
                        fragment.updateCarLocationInfo(obj);// 更新车辆轨迹信息
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Payment reminder: error 0 means success, 21 means the passenger was already
                // notified (wait five minutes), and 1 shows the server's errormsg; other codes
                // show nothing.
                case 9:
                    try {
                        int error = obj.getInt("error");
                        if (error == 0) {
                            Log.d("yhq", error + "");
                            ToastUtil.show(self, "催款成功");
                        } else if (error == 21) {
                            ToastUtil.show(self, "已通知，等5分钟再催！");
                        } else if (error == 1) {
                            ToastUtil.show(self, obj.getString("errormsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;

            }
            // Every handled reply closes the loading dialog, including replies that started
            // further requests.
            cancelLoadingDialog();
        }
    }

    /**
     * Draws the trajectory polyline. For a finished trip it then clears the map and marks the last
     * point with the end icon; otherwise it sets stNode to the last point. Last, it plans a
     * driving route from the first point to stNode.
     */
    private void getGuiJiUpdate(List<LatLng> myPoints, boolean isend) {
        ETLog.d(TAG, "isend->" + isend);
        ETLog.d(TAG, "myPoints->" + myPoints.size());
        paintingLine(myPoints);
        OverlayOptions completepoint = null;
        if (isend) {
            // 展示行驶轨迹和终点坐标
            mBaidumap.clear();// 清除所有覆盖物

            // 添加终点的值
            if (myPoints.size() != 0) {
                completepoint = new MarkerOptions().position(myPoints.get(myPoints.size() - 1)).icon(end)
                        .zIndex(0)// 图标在地图上的顺序
                        .flat(true)
                        .perspective(true);// 是否开启图标由远及近拉升的效果
                if (endMarker != null)
                    endMarker.remove();
                endMarker = (Marker) mBaidumap.addOverlay(completepoint);
                movelatlng(myPoints.get(myPoints.size() - 1));
            }
        } else {// 驾车或者导航的时候
            // state groups order types in pairs: types 1 and 2 give 1, types 3 and 4 give 2, type
            // 7 gives 4. Every case, default included, sets stNode the same way.
            int state = (book.getBookType() + 1) / 2;
            switch (state) {
                case 1:
                    if (myPoints.size() != 0) {
                        stNode = PlanNode.withLocation(myPoints.get(myPoints.size() - 1));
                    }
                    break;
                case 2:
                    if (myPoints.size() != 0) {
                        stNode = PlanNode.withLocation(myPoints.get(myPoints.size() - 1));
                    }
                    break;
                case 3:

                    if (myPoints.size() != 0) {
                        stNode = PlanNode.withLocation(myPoints.get(myPoints.size() - 1));
                    }
                    break;
                case 4:
                    if (myPoints.size() != 0) {
                        stNode = PlanNode.withLocation(myPoints.get(myPoints.size() - 1));
                    }
                    break;
                default:
                    if (myPoints.size() != 0) {
                        stNode = PlanNode.withLocation(myPoints.get(myPoints.size() - 1));
                    }
                    break;
            }
        }
        ETLog.d(TAG, "myPoints->" + myPoints.size());
        // In the finished case stNode keeps whatever an earlier route plan left, so a route is
        // drawn only if one was planned before; an empty list draws nothing.
        if (myPoints.size() != 0 && stNode != null) {
            enNode = PlanNode.withLocation(myPoints.get(0));
            drivingSearch(enNode, stNode);
        }
    }

    /**
     * Converts the million-scaled position (31230000 becomes 31.23), rotates the icon by the
     * latest device heading and swaps the previous car marker for the new one.
     */
    @Override
    public void backCarLatLng(double lat, double lng) {
        LatLng onell = new LatLng(lat / 1000000, lng / 1000000);
        carPoint =
                new MarkerOptions().position(onell).rotate(direction).zIndex(0).flat(true).perspective(
                        true).icon(che);
        if (startMarker != null)
            startMarker.remove();
        startMarker = (Marker) mBaidumap.addOverlay(carPoint);
    }

    /**
     * The last passenger list received; it stays null until the first reply, and
     * stateChangeObserver ignores events until then.
     */
    private List<PerSonBean> mPerSonBean;
    /**
     * Created empty in initRecourse and passed to the fragment as its initial list.
     */
    private ArrayList<PerSonBean> lists;

    /**
     * Rebuilds the fragment's passenger list and loads the order to show. With several passengers
     * and isFinish set, each entry gets a route distance and the list is sorted; otherwise the
     * list is shown as it came. An empty list either leaves the screen or reapplies the order's
     * state.
     */
    private void upatePassgersInfo(List<PerSonBean> list) {
        Log.i(TAG, "upatePassgersInfo");
        // Copy used for sorting; it holds the same PerSonBean objects, so the distances set on
        // them also show in the original list.
        LinkedList<PerSonBean> mLinkList = new LinkedList<>(list);
        if (list.size() > 0) {
            if (isFinish && list.size() > 1) {// 判断当前改变的是车辆所接人的信息
                Log.i(TAG, "upatePassgersInfo1");
                for (int i = 0; i < list.size(); i++) {
                    PerSonBean mBean = list.get(i);
                    Integer startLat = mBean.getStartlat();
                    Integer startLng = mBean.getStartlng();
                    Integer endLat = mBean.getEndlat();
                    Integer endLng = mBean.getEndlng();
                    // One entry with any zero coordinate stops the distance work: the first
                    // entry's order is loaded and the unsorted list is shown.
                    if (startLat == 0 || startLng == 0 || endLat == 0
                            || endLng == 0) {
                        Long tempBookId = Long.valueOf(list.get(0).getOrderId());
                        mDetailActive.getNewBook(tempBookId, false);
                        fragment.setLists(list);
                        fragment.mAdapter.notifyDataSetChanged();
                        break;
                    }
                    String bookState = list.get(i).getBookState();
                    // Entries in the RECEIVEBOOK state get a distance of 0.
                    if (bookState.equals("RECEIVEBOOK")) {
                        mBean.setRouteDis(0.0);
                        mLinkList.set(i, mBean);
                    } else {
                        float dist = (float) Util.getBaiduMapsDistance(startLat, startLng, endLat, endLng);
                        BigDecimal b = new BigDecimal(dist);
                        // The map distance is rounded half-up to one decimal, so 1.26 becomes 1.3.
                        double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                        mBean.setRouteDis(f1);
                        mLinkList.set(i, mBean);
                    }
                    // After the last entry, a copy sorted ascending by PerSonBean's natural order
                    // is shown, and its first entry's order is loaded.
                    if (i == mLinkList.size() - 1) {// 遍历所有的订单，设置距离
                        List<PerSonBean> tempList = new ArrayList<PerSonBean>(
                                mLinkList);
                        Collections.sort(tempList);// 升序排列
                        Long tempBookId = Long.valueOf(tempList.get(0).getOrderId());
                        mDetailActive.getNewBook(tempBookId, false);
                        fragment.setLists(tempList);//按照距离排序
                        fragment.mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (isRefresh) {
                // Single-order refresh: loads the first entry's order and shows the list
                // unchanged; the adapter is notified after the branches.
                Log.i(TAG, "upatePassgersInfo2");
                Long tempBookId = Long.valueOf(list.get(0).getOrderId());
                // 已经接单
                mDetailActive.getNewBook(tempBookId, false);
                fragment.setLists(list);//只刷新当前订单
            } else if (1 == list.size()) {//一个订单，只有一个乘客
                Long tempBookId = Long.valueOf(list.get(0).getOrderId());
                // 已经接单
                mDetailActive.getNewBook(tempBookId, false);
                fragment.setLists(list);
            }
            // Runs whichever branch was taken: the first row is selected and the fragment gets
            // code 2822. With several passengers and both isFinish and isRefresh false, no branch
            // matches, so the list is not replaced but this still runs.
            fragment.mAdapter.setSelect(0);
            fragment.mAdapter.notifyDataSetChanged();
            fragment.backForResult(2822, true);
        } else if (list.size() == 0) {// 没有乘客信息时，行程完成则返回，否则按订单状态刷新
            Log.i(TAG, "upatePassgersInfo3");
            // With isFinish false, the screen closes with the intent's target as its result (-1 if
            // absent); otherwise the current order state is applied again.
            if (!isFinish) {
                int target = getIntent().getIntExtra("target", -1);
                backRefreshResult(target);
            } else {
                backForResult(book.getBookState(), true);
            }
        }
    }

    /**
     * Plans a driving route from enNode to stNode and pans the camera to stNode; the route is
     * drawn by onGetDrivingRouteResult.
     */
    private void drivingSearch(PlanNode enNode, PlanNode stNode) {
        /**
         * 驾车路线规划
         */
        ETLog.d(TAG, "drivingSearch:enNode->" + enNode.getLocation().latitude + ":lng->" + enNode.getLocation().longitude);
        ETLog.d(TAG, "drivingSearch:stNode->" + stNode.getLocation().latitude + ":lng->" + stNode.getLocation().longitude);
        DrivingRoutePlanOption mOption = new DrivingRoutePlanOption();
        mOption.from(enNode).to(stNode);
        mSearch.drivingSearch(mOption);
        mBaidumap.setMapStatus(MapStatusUpdateFactory
                .newLatLng(stNode.getLocation()));
    }

    /**
     * handler消息：1 导航到订单起点，2 导航到订单终点
     */
    @Override
    protected void handlerPassMsg(int target, Object obj) {
        // Both endpoints are converted from million-scaled integers to degrees; the device address
        // labels the start and the order's address labels the destination.
        switch (target) {
            case 1:
                startNavi(
                        new LatLng(((double) (TaxiApp.self.lat)) / 1000000,
                                ((double) (TaxiApp.self.lng)) / 1000000), new LatLng(
                                ((double) book.getStartLatitude()) / 1000000,
                                ((double) book.getStartLongitude()) / 1000000), TaxiApp.self.adress,
                        book.getStartAddress());
                break;
            case 2:
                startNavi(
                        new LatLng(((double) (TaxiApp.self.lat)) / 1000000, ((double) (TaxiApp.self.lng)) / 1000000), new LatLng(
                                ((double) book.getEndLatitude()) / 1000000,
                                ((double) book.getEndLongitude()) / 1000000), TaxiApp.self.adress, book.getEndAddress());
                break;
            default:
                break;
        }

    }

    /**
     * Animated pan that keeps the current zoom, unlike the setMapStatus calls used elsewhere.
     */
    private void movelatlng(LatLng lat) {
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(lat);
        mBaidumap.animateMapStatus(u);
    }

    /**
     * Applies order states 5, 6 and 7, reached from order replies with the state as the result,
     * and the listener codes -10 and 2561 to 2566, which close the screen, show or hide the
     * footer, toggle the loading dialog, start the drop-off fee flow or stop polling.
     */
    @Override
    public void backForResult(int result, boolean isBook) {
        switch (result) {
            // Leaves the screen with the intent's target as the result, or -1 if it is absent.
            case -10:
                int target = getIntent().getIntExtra("target", -1);
                backRefreshResult(target);
                break;
            // Accepted: the state icon becomes the boarding button, and a route is planned from
            // the device position to the pickup.
            case 5:
                Log.i(TAG, "已接单");
                // 根据订单状态来改变上车、下车的图标
                shangCheImg.setImageResource(R.drawable.list_item_btn_shangche);
                enNode = PlanNode.withLocation(new LatLng(((double) (TaxiApp.self.lat)) / 1000000,
                        ((double) (TaxiApp.self.lng)) / 1000000));
                stNode = PlanNode
                        .withLocation(new LatLng(
                                ((double) book.getStartLatitude()) / 1000000,
                                ((double) book.getStartLongitude()) / 1000000));
                fragment.backForResult(2822, true);
                drivingSearch(enNode, stNode);
                // 更新当前位置和轨迹
                updateLocAndTrajectory();
                footerLayout.setVisibility(View.VISIBLE);
                // 当订单处于已接单状态下，实时更新车位置和车辆轨迹
                if (book.getBookState() == 5) {
                    // Turns on the ten-second car-position poll.
                    iscar = true;
                    // Auto-navigation fires at most once, because isNav is cleared first; a zero
                    // latitude (no position yet) shows a poor-network toast instead.
                    if (isNav) {
                        isNav = false;
                        if (TaxiApp.self.lat == 0) {
                            ToastUtil.show(self, "当前网络不好");
                        } else {
                            TaxiApp.getPlayer().playVoice("正在启动导航");
                            // After a 2-second delay, posts handler message 1, the
                            // navigate-to-start code handled in handlerPassMsg.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    msg = myHandler.obtainMessage(1,
                                            1, 1, "");
                                    myHandler.sendMessage(msg);
                                }
                            }, 2000);

                        }
                    }
                    // The navigation icon is rebound each time state 5 is applied, so a tap
                    // navigates to the pickup.
                    daoHangImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 导航到乘客
                            if (TaxiApp.self.lat == 0) {
                                ToastUtil.show(self, "当前网络不好");
                            } else {
                                msg = myHandler.obtainMessage(1,
                                        1, 1, "");
                                myHandler.sendMessage(msg);
                            }
                        }
                    });

                }
                break;

            // On board: the icon becomes the drop-off button, and a route is planned from the
            // device position to the destination.
            case 6:
                Log.i(TAG, "已上车");
                shangCheImg.setImageResource(R.drawable.list_item_btn_xiache);
                enNode = PlanNode.withLocation(new LatLng(((double) (TaxiApp.self.lat)) / 1000000,
                        ((double) (TaxiApp.self.lng)) / 1000000));
                stNode = PlanNode
                        .withLocation(new LatLng(
                                ((double) book.getEndLatitude()) / 1000000,
                                ((double) book.getEndLongitude()) / 1000000));
                fragment.backForResult(2822, true);
                drivingSearch(enNode, stNode);
                // 更新当前位置和轨迹
                updateLocAndTrajectory();

                // These checks read book, which may already be past state 6: state 7 closes any
                // open fee dialogs and shows the passenger-off notice, state 10 shows the paid
                // notice, and both hide the footer.
                if (book.getBookState() == 7) {//乘客已下车
                    dialog.showDialog("乘客已下车!");
                    footerLayout.setVisibility(View.GONE);
                    if (pricechuDialog != null) {
                        pricechuDialog.dismiss();
                    }
                    if (priceDialog != null) {
                        priceDialog.dismiss();
                    }
                    dialog.show();
                } else if (book.getBookState() == 10) {//乘客已支付
                    footerLayout.setVisibility(View.GONE);
                    dialog.showDialog("乘客已支付!");
                    dialog.show();
                } else {
                    footerLayout.setVisibility(View.VISIBLE);
                }

                // 当订单处于上车状态下，实时更新车位置和车辆轨迹
                if (book.getBookState() == 6) {
                    // Polling and auto-navigation for state 6 work as for state 5, but target the
                    // destination with handler message 2.
                    iscar = true;
                    if (isNav) {
                        isNav = false;
                        if (TaxiApp.self.lat == 0) {
                            ToastUtil.show(self, "当前网络不好");
                        } else {
                            TaxiApp.getPlayer().playVoice("正在启动导航");
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    msg = myHandler.obtainMessage(2,
                                            1, 1, "");
                                    myHandler.sendMessage(msg);
                                }
                            }, 2000);

                        }
                    }
                    daoHangImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 导航到终点
                            if (TaxiApp.self.lat == 0) {
                                ToastUtil.show(self, "当前网络不好");
                            } else {
                                msg = myHandler.obtainMessage(2,
                                        1, 1, "");
                                myHandler.sendMessage(msg);
                            }
                        }
                    });
                }
                break;
            // Off: polling stops, fee dialogs and the loading dialog close, the footer shows only
            // if the order is not in state 7, and the full trajectory is requested with the
            // finished flag set.
            case 7:
                Log.i(TAG, "=======STATE_YIXIACHE======");
                iscar = false;
                if (pricechuDialog != null) {
                    pricechuDialog.dismiss();
                }
                if (priceDialog != null) {
                    priceDialog.dismiss();
                }
                cancelLoadingDialog();
                if (book.getBookState() == 7) {
                    footerLayout.setVisibility(View.GONE);
                } else {
                    footerLayout.setVisibility(View.VISIBLE);
                }

                // isBook true also refreshes the passenger list.
                if (true == isBook) {
                    try {
                        long taxtid = Long.valueOf(session.get("_TAXI_ID"));
                        // 获取当前订单的乘客信息
                        mDetailActive.getPassgersInfo(book.getId(), taxtid, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mDetailActive.getTrajectory(book.getId(), true);

                break;
            // 2561 and 2562 hide and show the footer; 2563 and 2564 open and close the loading
            // dialog.
            case 2561:
                footerLayout.setVisibility(View.GONE);
                break;
            case 2562:
                footerLayout.setVisibility(View.VISIBLE);
                break;
            case 2563:
                showLoadingDialog("");
                break;
            case 2564:// 关闭对话框
                cancelLoadingDialog();
                break;
            // The loading dialog opened here is closed by the fee dialogs' cancel callbacks, by a
            // failed carpool price request, or after the drop-off reply.
            case 2565:

                showLoadingDialog("");
                // Carpool orders (type 22) get the carpool price, other types of 3 or more, other
                // than 12, go straight to online collection. The rest open the fare dialog. Each
                // confirm reverse-geocodes the current position and then sends the drop-off.
                if (book.getBookType() == 22) {
                    getAllPrice();
                } else if (book.getBookType() >= 3 && book.getBookType() != 12) {

                    mDetailActive.onlineCollection(book.getId());
                } else {
                    pricechuDialog = new PriceChuDialog(self, R.style.MyDialog, new PriceChuDialog.chucallback() {

                        @Override
                        public void callback() {
                            // 反向地理解析
                            xiache();
                        }

                        @Override
                        public void canlcallback() {
                            cancelLoadingDialog();
                        }
                    });
                    pricechuDialog.show();
                }

                break;
            // Stops the car-position poll without changing any other state.
            case 2566:
                // 停止定时更新车辆位置
                iscar = false;
                break;
            default:
                break;

        }
    }

    /**
     * Asks whether the passenger has boarded or got off; any tag other than LEFT counts as yes.
     * Yes to boarding starts the reverse-geocode boarding flow; yes to drop-off passes code 1 to
     * the fragment unless the passenger is the driver.
     */
    private void dialog(final String action) {
        MyDialog.comfirm(self, "温馨提示", "乘客是否已" + action + "？",
                new MyDialog.SureCallback() {
                    @Override
                    public void onClick(int tag) {
                        if (tag != LEFT) {
                            if (action.equals("上车")) {
                                showLoadingDialog("");
                                shangche();
                            } else if (action.equals("下车")) {
                                Log.i(TAG, "下车");
                                long moblie = book.getPassengerId();
                                if (moblie == TaxiState.Driver.id)
                                    return;
                                mListener.backForResult(1, true);// 通知乘客
                            }
                        }
                    }
                });
    }


    /**
     * Sends boarding (type 1) or drop-off (type 2) with the address, million-scaled position and
     * fees, running dealBookActionNet off the main thread and handling the JSON reply in the
     * callback.
     */
    private void dealBookAction(final int type, final String address, final int lat, final int lng, final int xcf,
                                final int qbj, final int lcf, final int dsf, final int ytf, final int yjf, final int glf, final int tcf, final int qtf, final int zfy, final int gsf) {
        AsyncUtil.goAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return dealBookActionNet(type, address, lat, lng, xcf, qbj, lcf, dsf, ytf, yjf, glf, tcf, qtf, zfy, gsf);
            }
        }, new LoadCallback<String>() {
            @Override
            public void handle(String param) {
                try {
                    JSONObject result = new JSONObject(param);
                    Log.i(TAG, "dealBookAction->" + result.toString());
                    int error = result.getInt("error");
                    // On error 0 the order is reloaded after either action; a nonzero error shows
                    // errormsg and closes the loading dialog, and a reply that can't be parsed
                    // only closes it.
                    if (error == 0) {
                        if (type == 2) {
                            // Drop-off success: the fragment gets code 2823 and the fee footer is
                            // hidden.
                            mListener.backForResult(2823, true);// 通知乘客
                            footerLayout.setVisibility(View.GONE);// 隐藏费用查询布局
                        } else if (type == 1) {
                            // Boarding success: the state-change call runs on its own thread, then
                            // the boarded prompt is spoken.
                            executeCarStateChange();
                            TaxiApp.getPlayer().playVoice("乘客已上车");
                            // When the screen opened with the passenger aboard, the method returns
                            // here, which also skips the order reload at the end.
                            if (target == 2) {
                                return;
                            }
                            // 根据座位数和订单类型给出上车提示
                            String seatNum = book.getSeatNum();
                            int bookType = -1;
                            if (book.getBookType() != null) {
                                // The type's parity picks the label: even types are ordinary
                                // orders and odd ones are reservations; a null type stays -1 and
                                // also gets the reservation label.
                                bookType = book.getBookType() % 2;
                            }
                            Log.i(TAG, "bookType->" + bookType);
                            Log.i(TAG, "seatNum->" + book.getSeatNum());
                            // A seat count of 0 or 4 shows the order-kind label; any other count
                            // is shown as the number of boarding passengers, so "2" shows two
                            // people.
                            if (seatNum.equals("0") || seatNum.equals("4")) {
                                universalDialog(bookType == 0 ? "普通订单" : "预约订单");
                            } else {
                                universalDialog("上车人数：" + book.getSeatNum() + "人");
                            }
                        }
                        mDetailActive.getNewBook(book.getId(), true); // 上/下车成功后刷新订单
                    } else {
                        String ErrorMsg = result.getString("errormsg");
                        ToastUtil.show(self, ErrorMsg);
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
     * Runs booksStateChange on a new thread and only logs failures.
     */
    private void executeCarStateChange() {
        new Thread() {
            @Override
            public void run() {
                try {
                    mDetailActive.booksStateChange();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds the onTrain request, sends it over TcpClient under the driver's id and waits for the
     * reply bytes, returning them decoded as UTF-8; dealBookAction calls it off the main thread.
     */
    private String dealBookActionNet(int type, String address, int lat, int lng, int xcf,
                                     int qbj, int lcf, int dsf, int ytf, int yjf, int glf, int tcf, int qtf, int zfy, int gsf) throws Exception {

        JSONObject jo = new JSONObject();
        jo.put("action", "receivedAction");
        jo.put("method", "onTrain");
        jo.put("bookId", book.getId());
        jo.put("taxiId", TaxiState.Driver.id);
        jo.put("type", type);
        jo.put("address", address);
        jo.put("latitude", lat);
        jo.put("longitude", lng);
        jo.put("qtf", qtf);// 其他费用
        jo.put("zfy", zfy);// 总费用
        // Fee fields depend on the action and type: boarding carries only qtf and zfy; drop-off
        // adds xcf for types below 3 and type 12, and the itemised fees for other types of 3 or
        // more (type 22 included, where they are zero).
        if (type == 2 && book.getBookType() < 3) {//type 1上车,2下车
            jo.put("xcf", xcf);// 行车费
        } else if (type == 2 && book.getBookType() >= 3) {
            if (book.getBookType() == 12) {
                jo.put("xcf", xcf);
            } else {
                jo.put("qbj", qbj);// 起步价
                jo.put("lcf", lcf);
                jo.put("dsf", dsf);
                jo.put("ytf", ytf);
                jo.put("yjf", yjf);
                jo.put("glf", glf);
                jo.put("tcf", tcf);
                jo.put("gsf", gsf);// 高速费
            }
        }
        byte[] results = TcpClient.send(TaxiState.Driver.id, jo);
        String result = new String(results, "utf-8");
        Log.d(TAG, "getScoreList res:" + result);
        return result;
    }

    /**
     * Fetches the carpool price for the order, then shows PoolPriceDialog with it; confirming
     * starts drop-off through xiache, while cancelling or a nonzero error closes the loading
     * dialog.
     */
    private void getAllPrice() {
        AsyncUtil.goAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                JSONObject jo = new JSONObject();
                jo.put("action", "receivedAction");
                jo.put("method", "getCarpoolPrice");
                jo.put("orderId", book.getId());
                return new String(TcpClient.send(TaxiState.Driver.id, jo), "utf-8");
            }
        }, new LoadCallback<String>() {
            @Override
            public void handle(String param) {
                try {
                    JSONObject result = new JSONObject(param);
                    if (result.getInt("error") == 0) {
                        // The price is read as an int from data.price; on drop-off the value from
                        // poolPriceDialog.getPoolPrice() is sent.
                        int price = result.getJSONObject("data").getInt("price");
                        poolPriceDialog = new PoolPriceDialog(self, R.style.MyDialog, price, new PoolPriceDialog.PoolPriceCallBack() {
                            @Override
                            public void cancall() {
                                cancelLoadingDialog();
                            }

                            @Override
                            public void callback() {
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
     * Starts the drop-off request by reverse-geocoding the device position, converted from
     * million-scaled values to degrees; coderxiache's listener sends the request.
     */
    private void xiache() {
        ReverseGeoCodeOption reverseCode = new ReverseGeoCodeOption();
        ReverseGeoCodeOption result = reverseCode
                .location(new LatLng(
                        ((double) TaxiApp.self.lat) / 1000000,
                        ((double) TaxiApp.self.lng) / 1000000));
        // ---------------------逆地理编码--------------------------------//
        coderxiache.reverseGeoCode(result);

    }

    /**
     * Starts the boarding request the same way through codershangche, whose listener sends action
     * type 1.
     */
    private void shangche() {
        ReverseGeoCodeOption reverseCode = new ReverseGeoCodeOption();
        ReverseGeoCodeOption result = reverseCode
                .location(new LatLng(
                        ((double) TaxiApp.self.lat) / 1000000,
                        ((double) TaxiApp.self.lng) / 1000000));
        // ---------------------逆地理编码--------------------------------//
        codershangche.reverseGeoCode(result);

    }

    /**
     * 画轨迹
     *
     * @param points 点的位置
     */
    private void paintingLine(List<LatLng> points) {
        // Adds the points as one polyline; an empty list adds nothing.
        if (points.size() > 0) {
            if (points.size() == 1) {
                // A single point is duplicated in place, so the caller's list grows to two
                // identical points and the polyline gets at least two points.
                points.add(points.get(0));
            }
            // 添加坐标点
            OverlayOptions ooPolyline = new PolylineOptions()
                    .color(Color.parseColor("#90acdf")).width(7).zIndex(0)
                    .points(points);
            // 添加
            mBaidumap.addOverlay(ooPolyline);
        }
    }

    /**
     * 导航到具体经纬度地址
     *
     * @param pt1   当前位置经纬度
     * @param pt2   目的地经纬度
     * @param star  当前位置
     * @param words 目的地
     */
    private void startNavi(LatLng pt1, LatLng pt2, String star, String words) {
        // Converts both BD-09 points to GCJ-02, builds navigation nodes in that system and asks
        // BaiDuNaviUtil to plan and start navigation behind a loading dialog that either callback
        // closes.
        DecimalFormat df = new DecimalFormat("0.000000");
        LatLng spoint = bd09_To_Gcj02(pt1.latitude, pt1.longitude);
        LatLng epoint = bd09_To_Gcj02(pt2.latitude, pt2.longitude);
        final double sLat = spoint.latitude;
        final double sLng = spoint.longitude;
        final double eLat = epoint.latitude;
        final double eLng = epoint.longitude;
        showLoadingDialog("正在初始化导航");
        BNRoutePlanNode sNode = new BNRoutePlanNode(sLng, sLat, star, null,
                BNRoutePlanNode.CoordinateType.GCJ02);
        BNRoutePlanNode eNode = new BNRoutePlanNode(eLng, eLat, words, null,
                BNRoutePlanNode.CoordinateType.GCJ02);
        // Great-circle distance by the spherical law of cosines on a 6371 km sphere; d is in
        // kilometres and is only logged.
        double EARTH_RADIUS = 6371.0;// 千米
        double radLat1 = sLat * Math.PI / 180.0;
        double radLat2 = eLat * Math.PI / 180.0;
        double radLon1 = sLng * Math.PI / 180.0;
        double radLon2 = eLng * Math.PI / 180.0;
        final double d = Math.acos(Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1)
                * Math.cos(radLat2) * Math.cos(radLon2 - radLon1))
                * EARTH_RADIUS;
        Log.i(TAG, "spoint.longitude->" + sLng);
        Log.i(TAG, "spoint.latitude->" + sLat);
        Log.i(TAG, "epoint.longitude->" + eLng);
        Log.i(TAG, "epoint.latitude->" + eLat);
        Log.i(TAG, "d->" + new DecimalFormat("0.00").format(d * 1000));
        BaiDuNaviUtil.routeplanToNavi(NewOrderDetailActivity.this, sNode, eNode, new cn.com.valmevo.qcxtaxisj.common.Callback<String>() {

            @Override
            public void handle(String param) {
                // 导航成功
                ETLog.d(TAG, "导航成功");
                isNav = false;
                cancelLoadingDialog();
            }

            @Override
            public void error(Throwable e) {
                // Every failure shows the same fixed toast and clears isNav.
                ETLog.d(TAG, "导航失败");
                isNav = false;
                DecimalFormat dp = new DecimalFormat("0.00");
                float distance = Float.valueOf(dp.format(d * 1000));
                ETLog.d(TAG, "distance->" + distance);
                ToastUtil.show(self, "起终点距离太近，请电话联系客户");
                cancelLoadingDialog();
                super.error(e);
            }
        });

    }

    /**
     * Comes from the session's navigation preference; false blocks all automatic navigation,
     * including the prompt shown after boarding.
     */
    private boolean defaultNav;

    /**
     * Route overlay that draws the car icon at the route start and, at its end, the destination
     * flag while the order is on board (state 6), or the passenger icon otherwise.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.track_map2_che);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (fragment != null) {
                switch (fragment.getSelectIndex()) {
                    case 0:
                        break;
                    case 1:
                        break;
                }
            }
            return book.getBookState() == 6 ? BitmapDescriptorFactory.fromResource(R.mipmap.track_map_end) : man1;
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    /**
     * x_pi is pi × 3000 / 180, the angular factor used in the BD-09 to GCJ-02 conversion below.
     */
    public static double pi = 3.14159265358979324;
    private static final double x_pi = pi * 3000.0 / 180.0;

    /**
     * 转gcj02
     */
    public static LatLng bd09_To_Gcj02(double bd_lat, double bd_lon) {
        // Removes the BD-09 offset, corrects the polar radius and angle by small sine and cosine
        // terms, then converts back to longitude and latitude.
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new LatLng(gg_lat, gg_lon);
    }


    /**
     * 定位位置
     *
     * @param location
     */
    @Override
    public void onReceiveLocation(BDLocation location) {

    }

    // 定位结果回调函数
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Ignores fixes after onDestroy, when mMapView is null; otherwise it stores the heading
         * used to rotate the car marker and recenters only on the first fix.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // 设置方向
            direction = location.getDirection();
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(13.0f);
                mBaidumap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
    }

    /**
     * 路线规划
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // An ambiguous-address reply is only logged, and other errors are ignored.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            ETLog.d(TAG, "AMBIGUOUS_ROURE_ADDR");
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            ETLog.d(TAG, "NO_ERROR");
            MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
                    mBaidumap);
            mBaidumap.setOnMarkerClickListener(overlay);
            // Only the first route line is drawn; the overlay also becomes the map's marker click
            // listener.
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }


    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    @SuppressWarnings("deprecation")
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * Asks for the car position only while the order is accepted (state 5) or on board (state 6).
     */
    private void updateLocAndTrajectory() {
        // 已接单或已上车时，更新车辆所在坐标
        if (book != null
                && (book.getBookState() == 5 || book
                .getBookState() == 6)) {
            mDetailActive.getTheCarsLocation(book.getId(), true);
        }
    }

    /**
     * Keeps the last three characters and replaces everything before them with at most two
     * asterisks: "12345" becomes "**345" and "1234567" becomes "**567"; three characters or fewer
     * come back unchanged.
     */
    private String hidePhoneNum(String num) {
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (int i = 0; i < num.length(); i++) {
            if (i < num.length() - 3) {
                if (index < 2) {
                    sb.append("*");
                }
                index++;
            } else {
                char ch = num.charAt(i);
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Back leaves the whole activity with RESULT_CANCELED rather than popping the fragment.
     */
    @Override
    public void onBackPressed() {
        backRefreshResult(RESULT_CANCELED);
    }

    /**
     * Stops polling, drops the fragment reference, sets the result, unregisters the state observer
     * and finishes; onDestroy repeats the shutdown and unregistration.
     */
    private void backRefreshResult(int result) {
        if (scheduledThreadPool != null) {
            scheduledThreadPool.shutdown();
        }
        iscar = false;
        fragment = null;
        setResult(result, new Intent());
        EventBus.getInstance().deleteObserver("book_state_change_UI", stateChangeObserver);
        finish();
    }

//-----------------------------------监听事件-----------------------------------------//

    /**
     * 声明一个订单状态改变监听事件
     */
    EventObserver stateChangeObserver = new EventObserver() {
        @Override
        public void update(Object object) {
            // The event object is passed through AsyncUtil.handle, which hands it to the callback
            // below as data.
            AsyncUtil.handle(new LoadCallback<Object>() {
                @Override
                public void handle(Object data) {
                    try {
                        BookBean newStateBook = (BookBean) data;
                        Log.i(TAG, "订单状态改变->" + newStateBook);
                        // isOrderChange latches on the first event for the current order once
                        // passenger info is loaded, and later events are dropped until passenger
                        // info arrives (target 2 in backOrdersActiveResult clears it). Null events
                        // and events for other orders do not set the latch.
                        if (null == newStateBook || true == isOrderChange || null == mPerSonBean
                                || !book.getId().equals(newStateBook.getId())) {
                            return;
                        }
                        // 说明订单状态有改变
                        isOrderChange = true;
                        // Acts only if the current order appears in the passenger list: states 8
                        // and 4 set TaxiApp.isOrder to -1, speak a prompt and reload the order,
                        // while other states leave the latch set without further action.
                        long compareBookId = book.getId();
                        if (mPerSonBean.size() != 0) {
                            for (PerSonBean item : mPerSonBean) {
                                long tempId = 0;
                                if (null != item.getOrderId()) {
                                    tempId = Long.valueOf(item.getOrderId());
                                }
                                if (tempId == compareBookId) {

                                    if (null != mDetailActive) {
                                        if (newStateBook.getBookState() == 8) {// 执行失败
                                            TaxiApp.isOrder = -1;
                                            TaxiApp.getPlayer().playVoice("您有一个订单执行失败");
                                            mDetailActive.getNewBook(compareBookId, true);
                                        } else if (newStateBook.getBookState() == 4) {// 用户请求取消订单
                                            TaxiApp.isOrder = -1;
                                            TaxiApp.getPlayer().playVoice("乘客已取消订单");
                                            mDetailActive.getNewBook(compareBookId, true);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }, object);
        }
    };

    /**
     * 通用提示对话框
     *
     * @param msg
     */
    private void universalDialog(String msg) {
        // Non-cancelable prompt with a single confirm button, styled light when the current theme
        // is 0.
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                long moblie = book.getPassengerId();
                // After confirming, navigation to the destination starts 2 seconds later, unless
                // the passenger is the driver or the navigation preference is off.
                if (moblie != TaxiState.Driver.id && defaultNav) {
                    if (TaxiApp.self.lat == 0) {
                        ToastUtil.show(self, "当前网络不好");
                    } else {
                        TaxiApp.getPlayer().playVoice("正在启动导航");
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = myHandler.obtainMessage(2,
                                        1, 1, "");
                                myHandler.sendMessage(msg);
                            }
                        }, 2000);
                    }
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) builder).message(msg).title("温馨提示")
                .positiveAction("确认");

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // Keeps the zoom controls 48 dp from the right and 278 dp from the bottom: with density 2
        // on a 1080 × 1920 screen they go to (984, 1364).
        mMapView.setZoomControlsPosition(new Point(screenWidth - (int) (48 * density), screenHeight - (int) (278 * density)));
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        mMapView.setZoomControlsPosition(new Point(screenWidth - (int) (48 * density), screenHeight - (int) (278 * density)));
    }

    @Override
    protected void executeReq() {

    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Returning with the passenger aboard reloads the trajectory with the finished flag false,
        // so getGuiJiUpdate draws no end marker.
        try {
            if (book != null && book.getBookState() == 6) {// 已上车
                mDetailActive.getTrajectory(book.getId(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the location client, map, route search, geocoders, polling pool and observer;
        // mMapView is set to null so that late location fixes are dropped.
        if (mLocClient != null)
            mLocClient.stop();
        mBaidumap.setMyLocationEnabled(false);

        if (mMapView != null)
            mMapView.onDestroy();
        if (mSearch != null)
            mSearch.destroy();
        mMapView = null;
        iscar = false;
        if (scheduledThreadPool != null) {
            scheduledThreadPool.shutdown();
        }
        EventBus.getInstance().deleteObserver("book_state_change_UI", stateChangeObserver);
        if (codershangche != null)
            codershangche.destroy();
        if (coderxiache != null)
            coderxiache.destroy();
        super.onDestroy();
    }
}
