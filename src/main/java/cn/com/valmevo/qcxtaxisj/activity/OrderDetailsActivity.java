/*
 * Shows one taxi order to its driver on a Baidu map and drives the order through boarding,
 * drop-off, payment and rating. initData reads the order from the intent and asks the OrderProduct
 * for its details. Every request made through that product comes back through resultCall with a
 * numeric code, which picks the parse method. The parse methods update the shared fields book,
 * list, priceBean and iscar, redraw the map and passenger fragment, and fan UI changes out over
 * EventBus. updateOrderState turns each order state into footer visibility, order locking, route
 * drawing and optional automatic navigation. Two pollers repeat every 10 s but only send requests
 * while iscar is true, and onDestroy releases the map, search and pool objects.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.bean.NewBookBean;
import cn.com.valmevo.qcxtaxisj.bean.PerSonBean;
import cn.com.valmevo.qcxtaxisj.bean.PointBean;
import cn.com.valmevo.qcxtaxisj.bean.PriceBean;
import cn.com.valmevo.qcxtaxisj.common.DriversLocation;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.New;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.datas.DateAdapter;
import cn.com.valmevo.qcxtaxisj.dialog.MyDialog;
import cn.com.valmevo.qcxtaxisj.dialog.PriceChuDialog;
import cn.com.valmevo.qcxtaxisj.dialog.PriceDialog;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.factory.LaucherFactory;
import cn.com.valmevo.qcxtaxisj.factory.OrderHandler;
import cn.com.valmevo.qcxtaxisj.factory.OrderProduct;
import cn.com.valmevo.qcxtaxisj.fragment.OrderDetailsFragment;
import cn.com.valmevo.qcxtaxisj.interfaces.IProduct;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BaiDuNaviUtil;
import cn.com.valmevo.qcxtaxisj.util.BaiduMapUtil;
import cn.com.valmevo.qcxtaxisj.util.CompatibleUtils;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XGsonUtil;

import com.baidu.location.BDLocation;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.xc.lib.xutils.ViewUtils;
import com.xc.lib.xutils.view.annotation.ContentView;
import com.xc.lib.xutils.view.annotation.ViewInject;
import com.xc.lib.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map gesture listener that repositions the zoom controls, as the IProduct callback
 * that receives every network result in resultCall, and as the route-plan listener whose driving
 * result is drawn on the map.
 */
@ContentView(R.layout.new_order_detail)
public class OrderDetailsActivity extends BaseAppCompatActivity
        implements BaiduMap.OnMapStatusChangeListener, IProduct,
        OnGetRoutePlanResultListener {

    private static final String TAG = Util.getActivitySimName(OrderDetailsActivity.class);

    /**
     * Set in onCreate and used as the Context for toasts, dialogs, the session and the product; it
     * keeps pointing at the most recently created instance.
     */
    public static OrderDetailsActivity self;

    /**
     * Only bd09_To_Gcj02 reads this value, as part of its 3000·pi/180 angle factor.
     */
    public static double pi = 3.14159265358979324;

    /**
     * 关于地图相关的对象.
     */
    @ViewInject(R.id.map)
    private MapView mMapView = null;
    /**
     * Obtained from mMapView in initRecourse and nulled in onDestroy after the map view is
     * destroyed.
     */
    private BaiduMap mBaidumap = null;
    /**
     * Zero means the carpool passenger list has not been fetched for this screen yet;
     * queryBookParse sets it to the order id, and onCreate and onDestroy reset it.
     */
    private long bookId = 0;
    // 路线规划对象
    private RoutePlanSearch mSearch = null;
    /**
     * Holds the destination or trajectory-end marker; addMarker and getGuiJiUpdate remove the
     * previous marker before storing a new one, so at most one is kept through this field.
     */
    private Marker endMarker;
    /**
     * Despite its name, updateOrderState fills this node with the driver's current position, and
     * drivingSearch uses it as the route's start.
     */
    private PlanNode enNode;
    /**
     * Filled with the pickup point in state 5 or the destination in state 6, and used as the
     * route's end and as the new map centre.
     */
    private PlanNode stNode;
    /**
     * Separate geocoders for boarding and drop-off let each carry its own result listener without
     * one replacing the other.
     */
    private GeoCoder mGetOnGeoCoder;
    private GeoCoder GetOffGeoCoder;
    private Marker startMarker;
    private LaucherFactory mFactory;
    /**
     * Every request method called on this object reports back through resultCall, together with a
     * code that selects the parse method.
     */
    private OrderProduct product;
    /**
     * Stays -1 until the driver confirms in getOnOrOffDialog: 1 after confirming boarding, 2 after
     * confirming drop-off. onTrainParse branches on this value.
     */
    private int getOnType = -1;
    private SessionAdapter session;
    /**
     * Read from the intent extra "target"; initNaviSettings allows automatic navigation only when
     * it is 0, and onTrainParse stops early after boarding when it is 2.
     */
    private int target;
    /**
     * Holds the most recent loading dialog; loadingView replaces the reference, and resultCall
     * dismisses whatever it points to when any response arrives.
     */
    private ProgressDialog mProgress;
    /**
     * Two threads serve the two fixed-rate pollers, plus the one-off runs that updateOrderState
     * queues.
     */
    private ScheduledExecutorService scheduledThreadPool;
    /**
     * Gates both pollers; updateOrderState sets it true only for states 5 and 6, and false for the
     * other handled states.
     */
    private boolean iscar = false;
    /**
     * Cleared the first time updateOrderState starts automatic navigation, so navigation starts
     * automatically at most once per screen even though updateOrderState runs after every details
     * reload.
     */
    private boolean navSwitch = true;

    /**
     * Carpool passengers shown in the fragment; getCarpoolParse and orderInfosSort replace it, and
     * ordernetReqObserver and stateChangeObserver read it.
     */
    private List<PerSonBean> list;

    /**
     * The order being shown; it comes from the intent, and queryBookParse copies server data into
     * this same object.
     */
    private BookBean book;


    @ViewInject(R.id.toolbar_title)
    private TextView mTitle;

    @ViewInject(R.id.shangche_image)
    private ImageView shangCheImg;

    @ViewInject(R.id.gpsImg)
    private ImageView locBtn;

    @ViewInject(R.id.daohang_image)
    private ImageView daoHangImg;

    /**
     * 底部布局
     */
    @ViewInject(R.id.footerLayout)
    private LinearLayout footerLayout;

    /**
     * 关于Fragment相关的对象.
     */
    private OrderDetailsFragment fragment;

    /**
     * Shared location singleton; the listener set in initRecourse stops location updates after the
     * first result it logs.
     */
    private DriversLocation mLocation;

    private PriceDialog priceDialog;

    private PriceChuDialog pricechuDialog;

    /**
     * Rating chosen by the driver, set from a Float event in ordernetReqObserver's default branch;
     * 0 means nothing is chosen, and review submission is then refused.
     */
    private float starNum = 0;
    /**
     * Reused across drop-offs; lineReceivablesParse overwrites its five fee fields before showing
     * PriceDialog.
     */
    private PriceBean priceBean = new PriceBean();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here: self must be set before initRecourse, because the session and
        // product use it as their context. ViewUtils.inject must run before initRecourse, because
        // initRecourse reads injected views such as mTitle and mMapView.
        super.onCreate(savedInstanceState);
        self = this;
        // Starts each new screen with the passenger-list guard cleared, because the field is only
        // an instance copy of a value also reset in onDestroy.
        bookId = 0;
        Util.clearMemory(this);
        Util.addActivityList(self);
        ViewUtils.inject(this);
        // initRecourse ends by calling initData, so the first details request goes out only after
        // the map, search and product are wired.
        initRecourse(null);
    }


    @Override
    protected <T> void initRecourse(T x) {
        mTitle.setText("订单详情");
        session = new SessionAdapter(self);
        mFactory = new LaucherFactory();
        // The factory returns a product that is cast to OrderProduct. Its session, its context and
        // this activity as callback must all be in place before initData sends the first request.
        product = (OrderProduct) mFactory.createProduct(OrderHandler.class);
        product.session = session;
        product.context = self;
        product.setmProduct(this);
        mBaidumap = mMapView.getMap();
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(true);
        MapView.setMapCustomEnable(true);
        mBaidumap.setMyLocationEnabled(true);
        // The map gesture callbacks only move the zoom controls; see onMapStatusChangeStart.
        mBaidumap.setOnMapStatusChangeListener(this);
        mSearch = RoutePlanSearch.newInstance();
        // Driving route results arrive in onGetDrivingRouteResult.
        mSearch.setOnGetRoutePlanResultListener(this);
        mLocation = DriversLocation.getInstance();
        mGetOnGeoCoder = GeoCoder.newInstance();
        GetOffGeoCoder = GeoCoder.newInstance();
        // The footer stays hidden until initData or updateOrderState knows the order state.
        footerLayout.setVisibility(View.GONE);
        // The pool size of 2 matches the two periodic tasks started in initData.
        scheduledThreadPool = Executors.
                newScheduledThreadPool(2);
        list = New.list();

        // These two keys are removed with the same observer objects in onDestroy; without that,
        // the bus would keep calling into a destroyed activity.
        EventBus.getInstance().addObserver("book_state_change_UI", stateChangeObserver);
        // 订单网络请求事件的观察者
        EventBus.getInstance().addObserver("taxi_order_net_req", ordernetReqObserver);
        // Makes the hardware volume keys adjust the music stream, which is the stream voice
        // prompts such as the navigation announcement would use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mLocation.setmListener(new DriversLocation.DriversLocationListener() {
            public void resultBackcall(BDLocation location) {
                ETLog.d(TAG, "location->" + location.getAddrStr());
                ETLog.d(TAG, "curentLat->" + location.getLatitude() + ":currentLng:" + location.getLongitude());
                mLocation.locationDestroy();
            }
        });

        // Runs last because initData uses mBaidumap, product and the pool created above.
        initData(null);
    }

    @Override
    protected <T> void initData(T x) {
        intent = getIntent();
        // Bundle.getInt returns 0 when the key is absent, so a missing "target" allows automatic
        // navigation.
        target = intent.getExtras().getInt("target");
        book = (BookBean) intent.getSerializableExtra("order");
        int bookType = -1;
        // With no serialized order, only the id and type come from extras; the rest of book stays
        // empty until queryBookParse copies server data in.
        if (book == null) {
            book = new BookBean();
            if (intent.getIntExtra("1", 0) == 1) {
            } else if (intent.getIntExtra("2", 0) == 2) {
            }
            // The type is sent as a long and narrowed to int; -1 when absent.
            bookType = (int) intent.getLongExtra("bookType", -1);
            book.setId(intent.getLongExtra("bookid", -1));
            book.setBookType(bookType);
        } else if ((book.getBookType() == 12 || book.getBookType() == 22)
                && (book.getBookState() == 5 || book.getBookState() == 6)) {
            // Carpool types 12 and 22 in state 5 (boarded) or 6 (dropping off) show the footer
            // right away and skip the destination check below.
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.GONE);
            // Any other order needs a destination latitude; if it is missing or zero, a toast is
            // shown and the screen closes before any request is sent.
            if (book.getEndLatitude() == null || book.getEndLatitude() == 0) {
                ToastUtil.show(self, "获取订单信息失败");
                finish();
                return;
            }
            // Coordinates are stored as integer microdegrees, for example 23006000 / 1000000 =
            // 23.006 degrees.
            LatLng cenpt = new LatLng((double) book.getEndLatitude() / 1000000, (double) book.getEndLongitude() / 1000000);
            mBaidumap.setMapStatus(MapStatusUpdateFactory
                    .newMapStatus(new MapStatus.Builder().target(cenpt).zoom(19).build()));
            // addMarker removes the previous marker; endMarker is still null here, so only the new
            // marker is added.
            endMarker = addMarker(endMarker, cenpt, BaiduMapUtil.end);
        }
        // Stays 0 when the id is null, because instanceof is false for null.
        long tempBookId = 0;
        if (book.getId() instanceof Long) {
            tempBookId = book.getId();
        }
        Log.i(TAG, "tempBookId->" + tempBookId);
        queryOrderDetails(tempBookId);
        // Both pollers run immediately and then every 10 s for the life of the pool, but they send
        // nothing while iscar is false.
        scheduledThreadPool.scheduleAtFixedRate(new getTaxiLocation(), 0, 10, TimeUnit.SECONDS);
        scheduledThreadPool.scheduleAtFixedRate(new getTraReq(), 0, 10, TimeUnit.SECONDS);
    }

    /**
     * 返回、上下车、导航按钮点击
     */
    @OnClick({R.id.toolbar_back, R.id.shangche_image, R.id.daohang_image})
    public void clickBtnInvoked(View v) {
        // Ids come from the @OnClick list; the default branch only exists for completeness.
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.shangche_image:
                // 订单为空
                if (book == null) {
                    ToastUtil.show(self, "数据错误，请重试");
                    return;
                }
                getOnOrOffHandle(book);
                break;
            case R.id.daohang_image:
                // The navigation button starts navigation to the pickup (code 1) in state 5 and to
                // the destination (code 2) in state 6; other states do nothing.
                int bookState = book.getBookState();
                if (bookState == 5) {
                    sendNaviMessage(1);
                } else if (bookState == 6) {
                    sendNaviMessage(2);
                }
                break;
            default:
                break;
        }
    }

    private void onlinePayment() {
        // Types below 3 and type 12 take the fare from PriceChuDialog; its confirm callback
        // reverse-geocodes the drop-off spot, and getOffGeoCodeResult then sends the drop-off with
        // those fares. Other types ask the server for the price instead, and that answer comes
        // back as code 6.
        if (book.getBookType() < 3 || book.getBookType() == 12) {
            pricechuDialog = new PriceChuDialog(self, R.style.MyDialog, new PriceChuDialog.chucallback() {
                @Override
                public void callback() {
                    ETLog.d(TAG, "onlinePayment");
                    getOffGeoCodeResult();
                }

                @Override
                public void canlcallback() {
                    cancelLoadingDialog();
                }
            });
            pricechuDialog.show();
        } else {
            onlineReceivables(book.getId());
        }
    }

    /**
     * Turns a numeric order state into side effects: the poller gate iscar, the order lock, footer
     * visibility and a taxi_order_update_ui event code for the listening UI. States 2, 3 and
     * unknown values change nothing.
     */
    private void updateOrderState(int state) {
        ETLog.d(TAG, "updateOrderState->" + state);
        switch (state) {
            // 订单 (2)等待(默认)
            case 2:
                break;
            // 订单 (3)分配(调度)
            case 3:
                break;
            // 订单 (4)执行
            case 4:
                // State 4 unlocks the order (lock value 1) and stops the pollers.
                iscar = false;
                lockOrder(1);
                footerLayout.setVisibility(View.GONE);
                /**
                 * 更改TaxiRightFragment的状态
                 */
                EventBus.getInstance().notifyObservers("taxi_order_update_ui", 3);
                break;
            // 订单 (5)上车
            case 5:
                // State 5 (passenger boarded) is the only state that sets lock value 0; states 5
                // and 6 are the only ones that enable the pollers.
                iscar = true;
                lockOrder(0);
                footerLayout.setVisibility(View.VISIBLE);
                /**
                 * 更改TaxiRightFragment的状态
                 */
                EventBus.getInstance().notifyObservers("taxi_order_update_ui", 9);
                shangCheImg.setImageResource(R.drawable.list_item_btn_shangche);
                // The driver's position, in microdegrees on TaxiApp.self, becomes the route start,
                // and the pickup becomes the route end.
                enNode = PlanNode.withLocation(new LatLng((double) TaxiApp.self.lat / 1000000, (double) TaxiApp.self.lng / 1000000));
                stNode = PlanNode.withLocation(new LatLng((double) book.getStartLatitude() / 1000000, (double) book.getStartLongitude() / 1000000));
                drivingSearch(enNode, stNode);
                // Queues one extra location poll right away, now that iscar is true, instead of
                // waiting up to 10 s for the periodic run.
                scheduledThreadPool.execute(new getTaxiLocation());
                // initNaviSettings needs target 0, the navigation setting on, and a passenger
                // other than the driver; navSwitch then limits this to one launch.
                if (true == initNaviSettings(target) && true == navSwitch) {
                    navSwitch = false;
                    // A latitude of 0 is treated as having no position fix, so no navigation is
                    // started.
                    if (TaxiApp.self.lat == 0) {
                        ToastUtil.show(self, "当前网络不好");
                    } else {
                        sendNaviMessage(1);
                    }
                }
                // When the driver is also the passenger, no confirmation dialog is shown and the
                // boarding request is sent from the geocode callback. getOnType is not set on this
                // path, so onTrainParse reacts to the result only by reloading the details, unless
                // an earlier dialog set it.
                if (isDriverCount()) {
                    loadingView("加载中...");
                    getOnGeoCodeResult();
                }
                break;
            // 订单 (6)下车
            case 6:
                // State 6 (heading to the destination) keeps the pollers on, locks with value 1,
                // and routes from the driver to the order's end point.
                iscar = true;
                lockOrder(1);
                /**
                 * 更改TaxiRightFragment的状态
                 */
                EventBus.getInstance().notifyObservers("taxi_order_update_ui", 9);
                shangCheImg.setImageResource(R.drawable.list_item_btn_xiache);
                footerLayout.setVisibility(View.VISIBLE);
                enNode = PlanNode.withLocation(new LatLng((double) TaxiApp.self.lat / 1000000, (double) TaxiApp.self.lng / 1000000));
                stNode = PlanNode.withLocation(new LatLng((double) book.getEndLatitude() / 1000000, (double) book.getEndLongitude() / 1000000));
                drivingSearch(enNode, stNode);
                scheduledThreadPool.execute(new getTaxiLocation());
                // Same once-only automatic navigation as state 5, but to the destination (code 2);
                // the return only leaves updateOrderState, since nothing follows in this case.
                if (true == initNaviSettings(target) && true == navSwitch) {
                    navSwitch = false;
                    if (TaxiApp.self.lat == 0) {
                        ToastUtil.show(self, "当前网络不好");
                        return;
                    }
                    sendNaviMessage(2);
                }
                break;
            // 订单 (7)放弃(等同于取消)
            case 7:
                // States 7 and 8 both end the order for this screen; they differ only in the UI
                // event code sent (1 versus 5).
                iscar = false;
                lockOrder(1);
                footerLayout.setVisibility(View.GONE);
                /**
                 * 更改TaxiRightFragment的状态
                 */
                EventBus.getInstance().notifyObservers("taxi_order_update_ui", 1);
                break;
            // 订单 (8)未应答(等同于取消)
            case 8:
                iscar = false;
                lockOrder(1);
                footerLayout.setVisibility(View.GONE);
                /**
                 * 更改TaxiRightFragment的状态
                 */
                EventBus.getInstance().notifyObservers("taxi_order_update_ui", 5);
                break;
            // RESPONSEFAILTURE (10)确认失败
            case 10:
                // States 10 and 11 share the same handling and the same UI event code 2.
                iscar = false;
                lockOrder(1);
                scheduledThreadPool.execute(new getTraReq());
                footerLayout.setVisibility(View.GONE);
                /**
                 * 更改TaxiRightFragment的状态
                 */
                EventBus.getInstance().notifyObservers("taxi_order_update_ui", 2);
                break;
            // 订单 (11)司机取消订单
            case 11:
                iscar = false;
                lockOrder(1);
                scheduledThreadPool.execute(new getTraReq());
                footerLayout.setVisibility(View.GONE);
                /**
                 * 更改TaxiRightFragment的状态
                 */
                EventBus.getInstance().notifyObservers("taxi_order_update_ui", 2);
                break;
            // 订单 (12)已完成
            case 12:
                // State 12 (completed) shows the footer, which ordernetReqObserver code 3 then
                // uses for the rating submission.
                iscar = false;
                lockOrder(1);
                footerLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void resultCall(Object result, Object code) {
        // Any response, including a failed one, closes the current loading dialog before it is
        // parsed.
        if (mProgress != null) {
            mProgress.dismiss();
        }
        // Code -1 marks a failed validation. Otherwise, 2 is order details, 3 carpool passengers,
        // 4 boarding or drop-off, 5 driver state, 6 price, 7 automatic finish, 8 review, 9 taxi
        // location, 10 trajectory and 11 payment reminder; other codes are ignored.
        int status = (Integer) code;
        if (status == -1) {
            Util.validationFail(self, getResources().getString(R.string.vFails));
        } else {
            switch (status) {
                case 2:
                    queryBookParse(result);
                    break;
                case 3:
                    getCarpoolParse(result);
                    break;
                case 4:
                    onTrainParse(result);
                    break;
                case 5:
                    carStateChangeParse(result);
                    break;
                case 6:
                    onlineReceivablesParse(result);
                    break;
                case 7:
                    lineReceivablesParse(result);
                    break;
                case 8:
                    setDriverReviewParse(result);
                    break;
                case 9:
                    getTaxiLocationParse(result);
                    break;
                case 10:
                    getTraReqParse(result);
                    break;
                case 11:
                    reminderPayParse(result);
                    break;
            }
        }
    }

    /**********
     * 上下车处理
     ***********/

    private void getOnOrOffHandle(BookBean book) {
        // State 5 asks the driver to confirm boarding. In state 6, an order whose passenger is the
        // driver goes straight to the automatic finish request, and any other order asks the
        // driver to confirm drop-off. Other states do nothing.
        int bookState = book.getBookState();
        switch (bookState) {
            case 5:
                getOnOrOffDialog("上车", bookState);
                break;
            case 6:
                if (isDriverCount()) {
                    lineReceivables(book.getId());
                } else {
                    getOnOrOffDialog("下车", bookState);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unparseable text is dropped silently. Error 0 reports success, 21 says the passenger was
     * already reminded recently, and 1 shows the server's errormsg; any other code shows a generic
     * failure.
     */
    private void reminderPayParse(Object result) {
        String res = (String) result;
        JSONObject jObj;
        try {
            jObj = new JSONObject(res);
        } catch (Exception e) {
            return;
        }

        try {
            int error = jObj.getInt("error");
            if (error == 0) {
                Log.d("dbg", "" + error);
                ToastUtil.show(self, "催款成功");
            } else if (error == 21) {
                ToastUtil.show(self, "已通知，等5分钟再催！");
            } else if (error == 1) {
                ToastUtil.show(self, jObj.getString("errormsg"));
            } else {
                ToastUtil.show(self, "请求失败，请重试");
            }

        } catch (Exception e) {

        }
    }

    /**
     * A successful review tells the UI (event 4), hides the footer and reloads the carpool
     * passengers; parse failures are ignored.
     */
    private void setDriverReviewParse(Object result) {
        String res = (String) result;
        JSONObject object;
        try {
            object = new JSONObject(res);
        } catch (Exception e) {
            return;
        }
        try {

            int error = object.getInt("error");
            if (error == 0) {
                ToastUtil.show(self, "感谢您的评价！");
                EventBus.getInstance().notifyObservers("taxi_order_update_ui", 4);
                footerLayout.setVisibility(View.GONE);
                ETLog.d(TAG, "personList->" + list.size());
                queryPassgersInfo();
            } else {
                ToastUtil.show(self, "请求失败，请重试");
            }
        } catch (Exception e) {

        }
    }

    /**
     * On success, an order whose passenger is the driver reloads the passenger list; any other
     * order sends UI event 2 and hides the footer.
     */
    private void onlineReceivablesParse(Object result) {
        String res = (String) result;
        JSONObject object;
        try {
            object = new JSONObject(res);
        } catch (Exception e) {
            return;
        }
        try {
            int error = object.getInt("error");
            if (error == 0) {
                if (isDriverCount()) {
                    queryPassgersInfo();
                } else {
                    EventBus.getInstance().notifyObservers("taxi_order_update_ui", 2);
                    footerLayout.setVisibility(View.GONE);
                }
            } else {
                ToastUtil.show(self, "请求失败，请重试");
            }
        } catch (Exception e) {

        }
    }

    /**
     * 自动结单后数据处理
     *
     * @param obj
     */
    private void lineReceivablesParse(Object obj) {
        // On error 0, the five fee fields under "data" fill priceBean, and PriceDialog shows them
        // with empty callbacks. Other error codes do nothing, while a missing field throws and
        // shows the failure toast.
        String res = (String) obj;
        try {
            JSONObject jObj = new JSONObject(res);
            int error = jObj.getInt("error");
            if (error == 0) {
                JSONObject object = jObj.getJSONObject("data");
                priceBean.setDsf(object.getInt("dsf"));
                priceBean.setLcf(object.getInt("lcf"));
                priceBean.setQbj(object.getInt("qbj"));
                priceBean.setYtf(object.getInt("ytf"));
                priceBean.setYjf(object.getInt("yjf"));
                priceDialog = new PriceDialog(self, R.style.MyDialog, priceBean, new PriceDialog.DialogCallBack() {
                    @Override
                    public void callback() {

                    }

                    @Override
                    public void cancall() {

                    }
                });
                priceDialog.show();
            }
        } catch (Exception e) {
            ToastUtil.show(self, "请求失败，请重试");
        }
    }

    /**
     * 查询订单详情解析
     *
     * @param result
     */
    private void queryBookParse(Object result) {
        // Error 0 loads the first element of "datas" into book, creates or refreshes the fragment,
        // and applies the state through updateOrderState; any other outcome closes the screen.
        String res = (String) result;
        try {
            JSONObject jObj = new JSONObject(res);
            int error = jObj.getInt("error");
            if (error == 0) {
                // getString(0) returns the first array element as JSON text, which is what Gson
                // parses below.
                String ss = jObj.getJSONArray("datas").getString(0);
                Type type = new TypeToken<NewBookBean>() {
                }.getType();
                // The registered adapter handles every Date field, including subclasses of Date,
                // because it is registered for the whole type hierarchy.
                Gson gson = new GsonBuilder()
                        .registerTypeHierarchyAdapter(Date.class, new DateAdapter())
                        .create();
                NewBookBean newBookBean = gson.fromJson(ss, type);
                // Copies into the existing book object rather than replacing it, so other
                // references to book keep seeing current data.
                CompatibleUtils.copy(book, newBookBean);
                initNaviSettings(target);
                addFragment(book);

                /**
                 * 订单类型为12或22且处于上车或下车状态, 并且第一次进入时(bookId为0), 查询拼车乘客信息
                 */
                if ((book.getBookType() == 12 || book.getBookType() == 22) && (book.getBookState() == 5 || book.getBookState() == 6) && bookId == 0) {
                    // Recording the id here means the passenger list is fetched only on the first
                    // details load. orderInfosSort calls queryOrderDetails again, and without this
                    // guard each reload would trigger another passenger query.
                    bookId = book.getId();
                    queryPassgersInfo();
                }

                // Runs on every successful load, including reloads from onTrainParse and
                // orderInfosSort, so the route search and extra polls repeat each time; only
                // automatic navigation is limited by navSwitch.
                updateOrderState(book.getBookState());
            } else {
                ToastUtil.show(self, "获取订单信息失败");
                finish();
                throw new ETException(jObj.getString("errormsg"));
            }
        } catch (Exception e) {
            ToastUtil.show(self, "获取订单信息失败");
            finish();
        }
    }

    /**
     * 拼车请求解析 queryCarpoolBook
     */
    private void getCarpoolParse(Object result) {
        // Replaces the whole passenger list with the "data" array; an error code or a parse
        // failure closes the screen.
        String res = (String) result;
        try {
            JSONObject jObj = new JSONObject(res);
            int error = jObj.getInt("error");
            if (error == 0) {
                String data = jObj.getJSONArray("data").toString();
                list = XGsonUtil.getListFromJson(false, data, PerSonBean.class);
                upatePassgersInfo(list);
            } else {
                ToastUtil.show(self, "获取订单信息失败");
                finish();
            }
        } catch (Exception e) {
            ToastUtil.show(self, "获取订单信息失败");
            finish();
        }
    }

    /**
     * 锁订单
     */
    private void lockOrder(int count) {
        // The lock value is stored twice: as a string in the session and as the static
        // TaxiApp.isOrder. onDestroy writes the static value back to the session.
        session.set("isOrder", count + "");
        TaxiApp.isOrder = count;
    }

    /**
     * 刷新乘客列表<br>
     * 单个乘客为接单状态(RECEIVEBOOK)时 isOrder = 0, 否则 isOrder = 1<br>
     *
     * @param list
     */
    private void upatePassgersInfo(List<PerSonBean> list) {
        // Two or more passengers go through sorting, which also reloads the first order; exactly
        // one passenger is shown and locks only in RECEIVEBOOK state; an empty list changes
        // nothing.
        if (list.size() > 1) {
            orderInfosSort(list);
        } else if (list.size() == 1) {
            fragment.getmAdapter().setSelect(0);
            fragment.setmPerson(list);
            fragment.getmAdapter().notifyDataSetChanged();
            if (list.get(0).getBookState().equals("RECEIVEBOOK")) {
                lockOrder(0);
            } else {
                lockOrder(1);
            }
        }
    }

    /**
     * Builds a one-item passenger list from book's passenger id and order id, and selects it in
     * the fragment.
     */
    private void initOrderData() {
        List<PerSonBean> temp = new ArrayList<PerSonBean>();
        PerSonBean mBean = new PerSonBean();
        mBean.setPassengerId(book.getPassengerId());
        mBean.setOrderId(book.getId() + "");
        temp.add(mBean);
        fragment.getmAdapter().setSelect(0);
        fragment.setmPerson(temp);
        fragment.getmAdapter().notifyDataSetChanged();
    }

    /**
     * 拼车乘客详情排序, 并根据是否有接单状态(RECEIVEBOOK)的订单锁定订单<br>
     */
    private void orderInfosSort(List<PerSonBean> mPerSonBean) {

        ETLog.d(TAG, "list->" + mPerSonBean.size());
        for (PerSonBean item : mPerSonBean) {
            ETLog.d(TAG, "item1->" + item.getOrderId());
        }
        // The copy has the same order and size as the input, and set(i, mBean) writes back the
        // same object, so each index still lines up with mPerSonBean.
        LinkedList<PerSonBean> mLinkList = new LinkedList<PerSonBean>(mPerSonBean);
        Boolean isOrders = false;
        for (int i = 0; i < mPerSonBean.size(); i++) {
            PerSonBean mBean = mPerSonBean.get(i);
            // The coordinate getters must return Integer values, or these casts throw.
            Integer startLat = (Integer) mBean.getStartlat();
            Integer startLng = (Integer) mBean.getStartlng();
            Integer endLat = (Integer) mBean.getEndlat();
            Integer endLng = (Integer) mBean.getEndlng();
            String bookState = mPerSonBean.get(i).getBookState();
            // A passenger with any coordinate equal to 0 gets no distance and is left as it is.
            // A passenger in RECEIVEBOOK state gets distance 0.0, and any such passenger locks the
            // order afterwards.
            if (startLat == 0 || startLng == 0 || endLat == 0 || endLng == 0) {
                // No distance is set for this passenger.
            } else if (bookState.equals("RECEIVEBOOK")) {
                isOrders = true;
                mBean.setRouteDis(0.0);
                mLinkList.set(i, mBean);
            } else {
                // The distance is rounded to one decimal with HALF_UP, for example 1234.56 becomes
                // 1234.6.
                float dist = (float) Util.getBaiduMapsDistance(startLat, startLng, endLat, endLng);
                BigDecimal b = new BigDecimal(dist);
                double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                mBean.setRouteDis(f1);// 约
                mLinkList.set(i, mBean);
            }
            // The sort, display and lock are done once, after the last index has been handled;
            // Collections.sort uses PerSonBean's own compareTo, so any ordering by distance comes
            // from that method.
            if (i == mLinkList.size() - 1) {
                list = new ArrayList<PerSonBean>(mLinkList);
                Collections.sort(list);
                for (PerSonBean item : list) {
                    ETLog.d(TAG, "itemSort1->" + item.getOrderId());
                }
                fragment.getmAdapter().setSelect(0);
                fragment.setmPerson(list);
                fragment.getmAdapter().notifyDataSetChanged();

                // After sorting, the first passenger's order becomes the one whose details are
                // loaded, which feeds back into queryBookParse.
                queryOrderDetails(Long.valueOf(list.get(0).getOrderId()));
                if (true == isOrders) {
                    lockOrder(0);
                } else {
                    lockOrder(1);
                }
            }
        }
    }

    /**
     * 显示上下车信息提示框
     *
     * @param content
     */
    private void getOnOrOffDialog(String content, final int bookState) {
        // Only the RIGHT answer acts. The state is captured as a final parameter, so the callback
        // uses the state at the moment the dialog opened, not a later one.
        ETLog.d(TAG, "getOnOrOffDialog->" + bookState);
        MyDialog.comfirm(self, "温馨提示", "乘客是否已" + content + "？", new MyDialog.SureCallback() {
            @Override
            public void onClick(int tag) {
                if (tag == RIGHT) {
                    switch (bookState) {
                        case 5:
                            // 上车
                            getOnType = 1;
                            loadingView("加载中...");
                            getOnGeoCodeResult();
                            break;
                        case 6:
                            // Confirming drop-off sends no request here. It records getOnType 2
                            // and, unless the driver is the passenger, hides the footer and sends
                            // UI event 1.
                            getOnType = 2;
                            if (isDriverCount() == false) {
                                footerLayout.setVisibility(View.GONE);
                                /**
                                 * 更改TaxiRightFragment的状态
                                 */
                                EventBus.getInstance().notifyObservers("taxi_order_update_ui", 1);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * 上车位置反地理编码成地点
     */
    private void getOnGeoCodeResult() {
        // Reverse-geocodes the driver's current microdegree position. The listener is set on the
        // same GeoCoder right after the request, and each call replaces it with a new listener.
        ReverseGeoCodeOption reverseCode = new ReverseGeoCodeOption();
        ReverseGeoCodeOption result = reverseCode.location(
                new LatLng((double) TaxiApp.self.lat / 1E6, (double) TaxiApp.self.lng / 1E6));
        mGetOnGeoCoder.reverseGeoCode(result);
        mGetOnGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            public void onGetGeoCodeResult(GeoCodeResult result) {
                ETLog.d(TAG, "onGetGeoCodeResult:" + result.getAddress());
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                mProgress.dismiss();
                if (result == null) {
                    ToastUtil.show(self, "目前网络不好!");
                    return;
                }
                try {
                    // The address sent is "first POI name,street"; an empty POI list throws into
                    // the catch below, which shows the poor-network toast.
                    String biaozhi = result.getPoiList().get(0).name;
                    String jiedao = result.getAddressDetail().street;
                    if (!TextUtils.isEmpty(biaozhi) && !biaozhi.contains("null")) {
                        // Boarding (type 1) sends zero for every fee.
                        onTrainDealReq(1, biaozhi + "," + jiedao, TaxiApp.self.lat, TaxiApp.self.lng, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                    } else {
                        ToastUtil.show(self, "目前网络不好!");
                    }
                } catch (Exception e) {
                    ETLog.d(TAG, "getOnGeoCodeResult:" + result.getAddress());
                    ToastUtil.show(self, "目前网络不好!");
                }
            }
        });
    }

    /**
     * 下车位置反地理编码成地点
     */
    private void getOffGeoCodeResult() {

        // Same lookup as getOnGeoCodeResult, but through the drop-off GeoCoder and with the fare
        // taken from pricechuDialog.
        ReverseGeoCodeOption reverseCode = new ReverseGeoCodeOption();
        ReverseGeoCodeOption result = reverseCode.location(
                new LatLng((double) TaxiApp.self.lat / 1E6, (double) TaxiApp.self.lng / 1E6));
        GetOffGeoCoder.reverseGeoCode(result);
        GetOffGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            public void onGetGeoCodeResult(GeoCodeResult result) {
                ETLog.d(TAG, "onGetGeoCodeResult:" + result.getAddress());
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                mProgress.dismiss();
                if (result == null) {
                    ToastUtil.show(self, "目前网络不好!");
                } else {
                    try {
                        String biaozhi = result.getPoiList().get(0).name;
                        String jiedao = result.getAddressDetail().street;
                        if (!TextUtils.isEmpty(biaozhi) && !biaozhi.contains("null")) {
                            // Only types below 3 and type 12 send the drop-off here; other types
                            // only log. The total zfy is the trip fare plus the other fee, for
                            // example 30 + 5 = 35.
                            if (book.getBookType() < 3 || book.getBookType() == 12) {
                                onTrainDealReq(2, biaozhi + "," + jiedao, TaxiApp.self.lat, TaxiApp.self.lng, pricechuDialog.getxingchef(), 0, 0, 0, 0, 0, 0, 0, pricechuDialog.getotherprice(), pricechuDialog.getxingchef() + pricechuDialog.getotherprice(), 0);
                            }
                            ETLog.d(TAG, "getBookType->" + book.getBookType());
                        } else {
                            ToastUtil.show(self, "目前网络不好!");
                            cancelLoadingDialog();
                        }

                    } catch (Exception e) {
                        ETLog.d(TAG, "getOffGeoCodeResult:" + result.getAddress());
                        ToastUtil.show(self, "目前网络不好!");
                        cancelLoadingDialog();
                    }
                }
            }
        });
    }

    /**
     * 上下车请求
     *
     * @param type 上车为1,下车为2<br>
     */
    private void onTrainDealReq(int type, String address, int lat, int lng, int xcf, int qbj, int lcf, int dsf, int ytf, int yjf, int glf, int tcf, int qtf, int zfy, int gsf) {
        // Builds one onTrain request for both boarding and drop-off; qtf and zfy are always sent,
        // while the other fees are added only for drop-off (type 2).
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "receivedAction");
            jo.put("method", "onTrain");// 上下车
            jo.put("bookId", book.getId());
            jo.put("taxiId", TaxiState.Driver.id);
            jo.put("type", type);// 上车为1,下车为2
            jo.put("address", address);
            jo.put("latitude", lat);// 地图坐标
            jo.put("longitude", lng);
            jo.put("qtf", qtf);
            jo.put("zfy", zfy);
            // For drop-off, types below 3 and type 12 send only the trip fee; every other type
            // sends the itemised fees instead.
            if ((type == 2) && (book.getBookType() < 3)) {
                jo.put("xcf", xcf);// 行程费
            } else if ((type == 2) && (book.getBookType() >= 3)) {
                if (book.getBookType() == 12) {
                    jo.put("xcf", xcf);// 行程费
                } else {
                    jo.put("qbj", qbj);// 全包价
                    jo.put("lcf", lcf);// 里程费
                    jo.put("dsf", dsf);// 等时费
                    jo.put("ytf", ytf);// 预提费
                    jo.put("yjf", yjf);// 预减费
                    jo.put("glf", glf);// 过路费
                    jo.put("tcf", tcf);// 停车费
                    jo.put("gsf", gsf);// 高速费
                }
            }

            product.onTrainReqAction(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上下车请求的解析<br>
     * 上车成功后更改司机状态并提示上车人数或订单类型<br>
     */
    private void onTrainParse(Object result) {
        // On error 0, both paths end by reloading the order details, except the boarding path when
        // target is 2, which returns before any voice prompt, dialog or reload.
        String res = (String) result;
        try {
            JSONObject jObj = new JSONObject(res);
            int error = jObj.getInt("error");
            if (error == 0) {
                // A confirmed drop-off closes the fare dialog, hides the footer and sends UI event
                // code 2823.
                if (getOnType == 2) {
                    if (pricechuDialog != null) {
                        pricechuDialog.dismiss();
                    }
                    footerLayout.setVisibility(View.GONE);
                    /**
                     * 更改TaxiRightFragment的状态
                     */
                    EventBus.getInstance().notifyObservers("taxi_order_update_ui", 2823);
                } else if (getOnType == 1) {
                    // driverStateChange throws JSONException, and the surrounding catch turns that
                    // into the failure toast.
                    driverStateChange();
                    if (target == 2) {
                        return;
                    }
                    TaxiApp.getPlayer().playVoice("乘客已上车");
                    String seatNum = book.getSeatNum();
                    int bookType = -1;
                    if (book.getBookType() != null) {
                        // The type's parity picks the label: even types such as 12 give 0 and the
                        // first label, odd types such as 3 give 1 and the second. A null type
                        // stays -1 and also gets the second label.
                        bookType = book.getBookType() % 2;
                    }
                    // Seat counts "0" and "4" show the order-type label; any other count is shown
                    // as a number of people.
                    if (seatNum.equals("0") || seatNum.equals("4")) {
                        universalDialog(bookType == 0 ? "普通订单" : "预约订单");
                    } else {
                        universalDialog("上车人数：" + book.getSeatNum() + "人");
                    }
                }
                queryOrderDetails(book.getId());
            } else {
                ToastUtil.show(self, "请求失败，请稍后尝试");
            }
        } catch (Exception e) {
            ToastUtil.show(self, "请求失败，请稍后尝试");
        }
    }

    /**
     * The driver state change result comes back as code 5 and is handled by carStateChangeParse.
     */
    private void driverStateChange() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("action", "scheduleAction");
        param.put("method", "carStateChange");
        param.put("id", TaxiState.Driver.id);
        product.carStateChange(param);
    }

    /**
     * 上下车更改司机状态
     *
     * @param result
     */
    private void carStateChangeParse(Object result) {
        // Only failures are reported; a successful change shows nothing.
        String res = (String) result;
        try {
            JSONObject jObj = new JSONObject(res);
            ETLog.d(TAG, "jObj->" + jObj.toString());
            int error = jObj.getInt("error");
            if (error != 0) {
                ToastUtil.show(self, "司机接单状态失败");
            }
        } catch (Exception e) {
            ToastUtil.show(self, "司机接单状态失败");
        }
    }

    /**********
     * 关于地图的操作 <br>
     * 开始
     ***********/

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // Keeps the zoom controls 48 dp from the right and 278 dp from the bottom, for example
        // width 1080 at density 3 gives x = 1080 - 144 = 936.
        mMapView.setZoomControlsPosition(new Point(screenWidth - (int) (48 * density), screenHeight - (int) (278 * density)));
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        //手势过程中监听
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        mMapView.setZoomControlsPosition(new Point(screenWidth - (int) (48 * density), screenHeight - (int) (278 * density)));
    }

    /**
     * 增加marker点
     *
     * @param marker
     * @param cenpt
     * @return
     */
    private Marker addMarker(Marker marker, LatLng cenpt, BitmapDescriptor bt) {
        // The caller must store the returned marker, because this method removes the old marker
        // but cannot update the caller's field.
        if (marker != null) {
            marker.remove();
        }
        return (Marker) mBaidumap.addOverlay(BaiduMapUtil.MarkerPoint(cenpt, bt));
    }

    /**
     * 填装地图上fragment
     *
     * @param book 数据对象
     */
    public void addFragment(BookBean book) {
        // Long.valueOf throws NumberFormatException if "_TAXI_ID" is missing; when called from
        // queryBookParse, that lands in its catch, which closes the screen.
        long taxtid = Long.valueOf(session.get("_TAXI_ID"));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first call creates the fragment with the inherited bundle and commits allowing state
        // loss, so a commit after the state is saved does not throw. Later calls hand it the book
        // and send UI event 7.
        if (fragment == null) {
            fragment = new OrderDetailsFragment();
            bundle.putLong("taxtid", taxtid);
            bundle.putSerializable("book", book);
            fragment.setArguments(bundle);
            transaction.replace(R.id.viewgroup, fragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        } else {
            fragment.setBook(book);
            EventBus.getInstance().notifyObservers("taxi_order_update_ui", 7);
        }
    }

    private void loadingView(String msg) {
        // Each call creates a new dialog and overwrites mProgress, so resultCall dismisses only
        // the latest one.
        mProgress = Util.loadingViewDialog("提示框", msg, self);
        mProgress.show();
    }

    /**
     * 划线
     *
     * @param enNode
     * @param stNode
     */
    private void drivingSearch(PlanNode enNode, PlanNode stNode) {
        // clear removes every overlay, including the markers and the trajectory line, before the
        // new route is requested; the map is centred on the route's end, not its start.
        mBaidumap.clear();
        DrivingRoutePlanOption mOption = new DrivingRoutePlanOption();
        mOption.from(enNode).to(stNode);
        mSearch.drivingSearch(mOption);
        mBaidumap.setMapStatus(
                MapStatusUpdateFactory.newLatLng(stNode.getLocation()));
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {

        // An ambiguous address is only logged. On success the first route line is drawn and the
        // map zooms to fit it; other error codes are ignored.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            Log.i(TAG, "AMBIGUOUS_ROURE_ADDR");
            //起终点或途经点地址有歧义

        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            Log.i(TAG, "NO_ERROR");
            if (mBaidumap != null) {
                DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
                mBaidumap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    private void universalDialog(String msg) {
        Dialog.Builder builder = null;
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // -1 and -2 are Android's MATCH_PARENT width and WRAP_CONTENT height.
                dialog.layoutParams(-1, -2);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // After the boarding dialog is confirmed, navigation to the destination starts
                // only for orders whose passenger is not the driver and when initNaviSettings
                // allows it.
                if (!isDriverCount() && initNaviSettings(target)) {
                    if (TaxiApp.self.lat == 0) {
                        ToastUtil.show(self, "当前网络不好");
                        return;
                    }
                    sendNaviMessage(2);
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) builder).message(msg)
                .title("温馨提示")
                .positiveAction("确认");

        DialogFragment fragment = DialogFragment.newInstance(builder);
        // The dialog cannot be dismissed by back or an outside tap, so the driver must press the
        // positive action.
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**********
     * 关于地图的操作 <br>
     * 结束
     ***********/

    /**
     * 查询订单的详情
     */
    private void queryOrderDetails(long bookId) {
        // Shows a loading dialog that resultCall closes when the code 2 response arrives; the
        // request asks for the order as seen by this taxi, with terminal 1.
        loadingView("加载中...");
        try {
            JSONObject param = new JSONObject();
            param.put("action", "proxyAction");
            param.put("method", "query");
            param.put("op", "getBookInfoByTaxi");
            param.put("bookId", bookId);
            Integer terminalNum = 1;
            param.put("taxiId", TaxiState.Driver.id);
            ETLog.d(TAG, "getBookInfo:req:" + param.toString());
            param.put("terminal", terminalNum);
            product.queryBook(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询此订单的司机的拼车乘客人数
     */
    private void queryPassgersInfo() {
        // The result arrives as code 3 and replaces list in getCarpoolParse.
        try {
            JSONObject param = new JSONObject();
            param.put("action", "receivedAction");
            param.put("method", "getCarpoolBookIdAndPsgPhoneByTaxiId");
            param.put("taxiId", TaxiState.Driver.id);
            product.queryCarpoolBook(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 线下收款
     */
    public void lineReceivables(long bookId) {
        // The automatic finish result arrives as code 7 and opens the fee dialog in
        // lineReceivablesParse.
        JSONObject param = new JSONObject();
        try {
            param.put("action", "receivedAction");
            param.put("method", "autoFinishBytaxi");
            param.put("bookId", bookId);
            param.put("taxiId", TaxiState.Driver.id);
            product.autoFinishBytaxi(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getPrice 司机手动结单 在线支付
     */
    public void onlineReceivables(long bookId) {
        // The price result arrives as code 6 and is handled by onlineReceivablesParse.
        JSONObject param = new JSONObject();
        try {
            param.put("action", "receivedAction");
            param.put("method", "getPrice");
            param.put("orderId", bookId);
            param.put("taxiId", TaxiState.Driver.id);
            product.onlineReceivables(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 评价订单
     *
     * @param bookId
     */
    private void setDriverReview(long bookId) {
        // Sends the current starNum as the rating; ordernetReqObserver only calls this when
        // starNum is not 0.
        JSONObject param = new JSONObject();
        try {

            param.put("action", "receivedAction");
            param.put("method", "setDriverReview");
            param.put("code", "");
            param.put("book_id", bookId);
            param.put("ckId", TaxiState.Driver.id);
            param.put("busCode", "");
            param.put("plResult", starNum);
            param.put("cityId", TaxiState.Driver.cityId);
            param.put("cityName", TaxiState.Driver.cityName);
            param.put("createUser", TaxiState.Driver.id);

            param.put("taxiId", TaxiState.Driver.id);
            param.put("clientType", "android");
            param.put("clientVersion", TaxiApp.versionName);


            product.setDriverReview(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 催促乘客付款
     *
     * @param bookId
     */
    private void reminderPay(long bookId) {
        // The result arrives as code 11 and is shown by reminderPayParse.
        JSONObject param = new JSONObject();
        try {

            param.put("action", "receivedAction");
            param.put("method", "reminderPay");
            param.put("id", bookId);


            Log.d(TAG, "getScoreList res:" + param);
            product.reminderPay(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The map view must follow the activity lifecycle, so pause and resume are forwarded
        // before the base class handles them.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Saves the current TaxiApp.isOrder to the session, so a lock change made by an observer
        // is kept after the screen closes. shutdown stops future periodic runs, but a run already
        // in progress may still finish.
        bookId = 0;
        session.set("isOrder", TaxiApp.isOrder + "");
        if (mBaidumap != null) {
            mBaidumap.setMyLocationEnabled(false);
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (scheduledThreadPool != null) {
            scheduledThreadPool.shutdown();
        }
        mLocation.locationDestroy();
        mSearch.destroy();
        mGetOnGeoCoder.destroy();
        GetOffGeoCoder.destroy();
        mMapView = null;
        mBaidumap = null;
        // 删除观察者
        EventBus.getInstance().deleteObserver("book_state_change_UI", stateChangeObserver);
        EventBus.getInstance().deleteObserver("taxi_order_net_req", ordernetReqObserver);
        super.onDestroy();
    }

    /**
     * 司机位置
     *
     * @param result
     */
    private void getTaxiLocationParse(Object result) {
        // On error 0 the fragment receives the whole response, and UI event 6 tells observers to
        // redraw; other codes and parse failures are ignored.
        String res = (String) result;
        try {
            JSONObject jObj = new JSONObject(res);
            int error = jObj.getInt("error");
            if (error == 0) {
                fragment.setResult(jObj);
                EventBus.getInstance().notifyObservers("taxi_order_update_ui", 6);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 轨迹点
     *
     * @param rlt
     */
    private void getTraReqParse(Object rlt) {
        // Trajectory points arrive in microdegrees and are divided by 1E6 into LatLng before
        // drawing; a nonzero error shows a no-trajectory toast.
        String s = (String) rlt;
        try {
            JsonObject result = XGsonUtil.getJsonObject(s);
            int error = result.get("error").getAsInt();
            if (error == 0) {
                JsonArray array = result.get("trajectory").getAsJsonArray();
                List<PointBean> myPoint = XGsonUtil.getListFromJson(true, array, PointBean.class);
                List<LatLng> myPoints = new ArrayList<LatLng>();
                for (int i = 0; i < myPoint.size(); i++) {
                    myPoints.add(new LatLng((double) myPoint.get(i).getLat() / 1E6, (double) myPoint.get(i).getLng() / 1E6));
                }
                getGuiJiUpdate(myPoints, false);
            } else {
                ToastUtil.show(self, "当前没有轨迹");
            }
        } catch (Exception e) {

        }
    }

    /**
     * 打印轨迹
     *
     * @param myPoints
     */
    private void getGuiJiUpdate(List<LatLng> myPoints, boolean isend) {
        // The line is drawn first, then the end marker. With isend false, the car icon is chosen
        // by (bookType + 1) / 2: types 1–2 give 1, 3–4 give 2, 5–6 give 3, 7–8 give 4, and
        // anything else, such as 12 giving 6, uses the default icon.
        paintingLine(myPoints);
        OverlayOptions endpoint = null;
        if (isend) {
            if (myPoints.size() != 0) {
                endpoint =
                        new MarkerOptions().position(myPoints.get(myPoints.size() - 1))
                                .icon(BaiduMapUtil.end)
                                .zIndex(0)
                                .flat(true)
                                .perspective(true);
            }
            if (endMarker != null) {
                endMarker.remove();
            }
            endMarker = (Marker) mBaidumap.addOverlay(endpoint);
            movelatlng(myPoints.get(myPoints.size() - 1));
        } else {
            switch ((book.getBookType() + 1) / 2) {
                case 1:
                    if (myPoints.size() != 0) {
                        endpoint =
                                new MarkerOptions().position(myPoints.get(myPoints.size() - 1))
                                        .icon(BaiduMapUtil.che1)
                                        .zIndex(0)
                                        .zIndex(0)
                                        .flat(true)
                                        .perspective(true);
                    }
                    break;
                case 2:
                    if (myPoints.size() != 0) {
                        endpoint =
                                new MarkerOptions().position(myPoints.get(myPoints.size() - 1))
                                        .icon(BaiduMapUtil.che2)
                                        .zIndex(0)
                                        .zIndex(0)
                                        .flat(true)
                                        .perspective(true);
                    }
                    break;
                case 3:
                    if (myPoints.size() != 0) {
                        endpoint =
                                new MarkerOptions().position(myPoints.get(myPoints.size() - 1))
                                        .icon(BaiduMapUtil.che3)
                                        .zIndex(0)
                                        .zIndex(0)
                                        .flat(true)
                                        .perspective(true);
                    }
                    break;
                case 4:
                    if (myPoints.size() != 0) {
                        endpoint =
                                new MarkerOptions().position(myPoints.get(myPoints.size() - 1))
                                        .icon(BaiduMapUtil.che4)
                                        .zIndex(0)
                                        .zIndex(0)
                                        .flat(true)
                                        .perspective(true);
                    }
                    break;
                default:
                    if (myPoints.size() != 0) {
                        endpoint =
                                new MarkerOptions().position(myPoints.get(myPoints.size() - 1))
                                        .icon(BaiduMapUtil.che)
                                        .zIndex(0)
                                        .zIndex(0)
                                        .flat(true)
                                        .perspective(true);
                    }
                    break;
            }

        }
        // With at least one point, the start marker goes on the first point, both markers are
        // replaced, and the map animates to the last point; with no points, the old markers stay.
        if (myPoints.size() != 0) {
            OverlayOptions startpoint =
                    new MarkerOptions().position(myPoints.get(0))
                            .zIndex(0)
                            .icon(BaiduMapUtil.start)
                            .zIndex(0)
                            .flat(true)
                            .perspective(true);
            if (startMarker != null) {
                startMarker.remove();
            }
            if (endMarker != null) {
                endMarker.remove();
            }
            startMarker = (Marker) mBaidumap.addOverlay(startpoint);
            endMarker = (Marker) mBaidumap.addOverlay(endpoint);
            movelatlng(myPoints.get(myPoints.size() - 1));
        }
    }

    /**
     * 划轨线
     *
     * @param points
     */
    private void paintingLine(List<LatLng> points) {
        // A Baidu polyline needs at least two points, so a single point is doubled in the caller's
        // own list.
        if (points.size() > 0) {
            if (points.size() == 1) {
                points.add(points.get(0));
            }
            OverlayOptions ooPolyline = new PolylineOptions().color(Color.parseColor("#90acdf")).width(0).zIndex(0).points(points);
            mBaidumap.addOverlay(ooPolyline);
        }
    }

    /**
     * 移动位置
     *
     * @param lat
     */
    private void movelatlng(LatLng lat) {
        // Animates instead of jumping, and keeps the current zoom.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(lat);
        mBaidumap.animateMapStatus(u);
    }

    /**************
     * 导航的相关代码
     * 开始
     **************/
    private void startNavi(LatLng pt1, LatLng pt2, String star, String end) {
        // Converts both BD-09 points to GCJ-02, because the navigation nodes are declared as GCJ02
        // coordinates.
        DecimalFormat dft = new DecimalFormat("0.000000");
        LatLng spoint = bd09_To_Gcj02(pt1.latitude, pt1.longitude);
        LatLng epoint = bd09_To_Gcj02(pt2.latitude, pt2.longitude);
        double sLat = spoint.latitude;
        double sLng = spoint.longitude;
        double eLat = epoint.latitude;
        double eLng = epoint.longitude;
        showLoadingDialog("正在初始化导航");
        BNRoutePlanNode sNode = new BNRoutePlanNode(sLng, sLat, star, null, BNRoutePlanNode.CoordinateType.GCJ02);
        BNRoutePlanNode eNode = new BNRoutePlanNode(eLng, eLat, end, null, BNRoutePlanNode.CoordinateType.GCJ02);
        //start点与end点的弧度制
        double radLat1 = sLat * (Math.PI / 180);
        double radLat2 = eLat * (Math.PI / 180);
        double lon1 = sLng * (Math.PI / 180);
        double lon2 = eLng * (Math.PI / 180);
        //地球半径，单位:km
        int R = 6371;
        //start点与end点的距离
        double d = Math.acos(
                Math.sin(radLat1) * Math.sin(radLat2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(lon2 - lon1)) * R;
        // d comes from the spherical law of cosines in kilometres and is logged in metres, for
        // example d = 0.0153 gives "15.30".
        Log.i(TAG, "d->" + new DecimalFormat("0.00").format(d * 1000));
        BaiDuNaviUtil.routeplanToNavi(this, sNode, eNode, new cn.com.valmevo.qcxtaxisj.common.Callback<String>() {
            @Override
            public void handle(String param) {
                ETLog.d(TAG, "导航成功");
                cancelLoadingDialog();
            }

            @Override
            public void error(Throwable e) {
                ETLog.d(TAG, "导航失败");
                // The distance is only logged. Any planning failure shows the too-close toast,
                // whatever the cause.
                float distance = Float.valueOf(new DecimalFormat("0.00").format(d * 1000));
                ETLog.d(TAG, "distance->" + distance);
                ToastUtil.show(self, "起终点距离太近，请电话联系客户");
                cancelLoadingDialog();
                super.error(e);
            }
        });
    }

    /**
     * 百度坐标(BD-09)转GCJ-02坐标
     *
     * @param bd_lat
     * @param bd_lon
     * @return
     */
    public static LatLng bd09_To_Gcj02(double bd_lat, double bd_lon) {
        // Converts BD-09 to GCJ-02. The fixed offsets 0.0065 (longitude) and 0.006 (latitude) are
        // removed first. The result is then treated as polar coordinates: the radius shrinks by
        // 0.00002·sin(y·pi·3000/180) and the angle by 0.000003·cos(x·pi·3000/180), where pi is the
        // static field. For
        // example, bd_lon 113.0065 and bd_lat 23.006 give x = 113.0 and y = 23.0 before those
        // small corrections.
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi * 3000.0 / 180.0);
        double Value_gg_lon = z * Math.cos(theta);
        double Value_gg_lat = z * Math.sin(theta);

        return new LatLng(Value_gg_lat, Value_gg_lon);
    }


    /**************
     * 导航的相关代码
     * 结束 <br>
     **************/

    @Override
    public void onBackPressed() {
        // Finishes right away, so the fragment that addFragment placed on the back stack is not
        // popped first.
        finish();
    }

    @Override
    protected <T> void executeReq(T x) {

    }

    /**
     * EventObserver到来, 强转一些数据类型即可. <br>
     * 做网络请求时要用到.
     */
    EventObserver ordernetReqObserver = new EventObserver() {

        @Override
        public void update(Object data) {
            // The event payload chooses the action: 2 is automatic finish, 1 online payment, 3
            // review submission, 4 reload of the selected passenger's order, and 5 payment
            // reminder. Any other payload is treated as a Float rating, for example 4.0f sets
            // starNum to 4.0.
            AsyncUtil.handle(new LoadCallback<Object>() {
                @Override
                public void handle(Object param) {
                    Integer target = -1;
                    if (param instanceof Integer) {
                        target = (Integer) param;
                    }
                    switch (target) {
                        // 自动结单
                        case 2:
                            if (TaxiApp.self != null) {
                                // Turns off TaxiApp's voice playback before the automatic finish
                                // request, when the application instance exists.
                                TaxiApp.setIsplayvoice(false);
                            }
                            loadingView("加载中...");
                            lineReceivables(book.getId());
                            break;
                        case 1:
                            iscar = false;
                            // 在线支付
                            onlinePayment();
                            break;
                        case 3:
                            ETLog.d(TAG, "starnum1->" + starNum);
                            if (starNum == 0) {
                                ToastUtil.show(self, "请选择星级后提交");
                            } else {
                                loadingView("加载中...");
                                setDriverReview(book.getId());
                            }
                            break;
                        case 4:
                            // Needs a non-empty passenger list and a non-empty order id at the
                            // fragment's selected index before reloading that order.
                            if (list == null || list.size() == 0) {
                                return;
                            }
                            PerSonBean bean = list.get(fragment.getSelectIndex());
                            String temp = bean.getOrderId();
                            if (temp == null || temp.equals("")) {
                                return;
                            }
                            queryOrderDetails(Long.valueOf(temp));
                            break;
                        case 5:
                            loadingView("加载中...");
                            reminderPay(book.getId());
                            break;
                        default:
                            starNum = (Float) param;
                            break;
                    }
                }
            }, data);

        }
    };


    EventObserver stateChangeObserver = new EventObserver() {

        @Override
        public void update(Object data) {
            // State 8 and state 4 each mark TaxiApp.isOrder as -1 and play a voice prompt; every
            // non-null event with a non-empty list then reloads the passenger list.
            AsyncUtil.handle(new LoadCallback<Object>() {
                @Override
                public void handle(Object param) {
                    BookBean newStateBook = (BookBean) param;
                    Log.i(TAG, "订单状态改变->" + newStateBook);
                    if (newStateBook == null || list.size() == 0) {
                        return;
                    }
                    // 只处理列表中的第一个乘客
                    for (PerSonBean personBean : list) {
                        if (newStateBook.getBookState() == 8) {
                            TaxiApp.isOrder = -1;
                            TaxiApp.getPlayer().playVoice("您有一个订单执行失败");
                        } else if (newStateBook.getBookState() == 4) {
                            TaxiApp.isOrder = -1;
                            TaxiApp.getPlayer().playVoice("乘客已取消订单");
                        }
                        queryPassgersInfo();
                        break;
                    }
                }
            }, data);

        }
    };

    private void sendNaviMessage(final int message) {
        // The voice prompt plays at once; two seconds later a Timer thread posts a message with
        // what set to 1 or 2 through myHandler.
        TaxiApp.getPlayer().playVoice("正在启动导航");
        Timer timer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = myHandler.obtainMessage(message, 1, 1, "");
                myHandler.sendMessage(msg);
            }
        };
        timer.schedule(mTimerTask, 2000);
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {
        // Codes 1 and 2 match those sendNaviMessage posts: 1 navigates from the driver's position
        // and address to the pickup, and 2 navigates to the destination.
        switch (target) {
            case 1:
                startNavi(new LatLng((double) TaxiApp.self.lat / 1E6, (double) TaxiApp.self.lng / 1E6),
                        new LatLng((double) book.getStartLatitude() / 1E6, (double) book.getStartLongitude() / 1E6),
                        TaxiApp.self.adress,
                        book.getStartAddress());
                break;
            case 2:
                startNavi(new LatLng((double) TaxiApp.self.lat / 1E6, (double) TaxiApp.self.lng / 1E6),
                        new LatLng((double) book.getEndLatitude() / 1E6, (double) book.getEndLongitude() / 1E6),
                        TaxiApp.self.adress,
                        book.getEndAddress());
                break;
            default:
                break;
        }
    }

    public class getTaxiLocation implements Runnable {

        /**
         * Runs on a pool thread every 10 s and once more whenever updateOrderState queues it. The
         * response arrives as code 9.
         */
        @Override
        public void run() {
            // This runs on a pool thread, not the UI thread. It reads iscar as written by the UI
            // thread.
            if (iscar) {
                JSONObject param = new JSONObject();
                try {
                    param.put("action", "locationAction");
                    param.put("method", "getTaxiLocation");
                    param.put("book_id", book.getId());
                    param.put("taxiId", TaxiState.Driver.id);

                    product.getTaxiLocation(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Thread.yield();
            }
        }
    }

    public class getTraReq implements Runnable {

        @Override
        public void run() {
            // Catching every exception keeps a failure from ending the fixed-rate schedule,
            // because ScheduledExecutorService stops repeating a task after it throws. The
            // response arrives as code 10.
            if (iscar) {
                JSONObject param = new JSONObject();
                try {
                    param.put("action", "trajectoryAction");
                    param.put("method", "getTra");
                    param.put("book_id", book.getId());
                    product.getTraReq(param);
                } catch (Exception e) {

                }
                Thread.yield();
            }
        }
    }

    /**
     * 是否自动启动导航: flag为0, 开启了导航设置, 且乘客不是司机本人
     */
    private boolean initNaviSettings(int flag) {
        // Boolean.parseBoolean gives false for a missing setting. For example, flag 0, setting
        // "true", and a passenger id other than the driver's gives true.
        String nav = session.get("navigation");
        boolean isNav = Boolean.parseBoolean(nav);
        long moblie = book.getPassengerId();
        return (flag == 0) && isNav && moblie != TaxiState.Driver.id;
    }

    private boolean isDriverCount() {
        // True when the order's passenger id equals the logged-in driver's id, meaning the driver
        // booked the order themselves.
        long moblie = book.getPassengerId();
        return moblie == TaxiState.Driver.id;
    }

    /**
     * Supplies the icons for the drawn driving route: the start always uses the car image, and the
     * end shows the destination flag in state 6 and the passenger icon otherwise.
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
            return book.getBookState() == 6 ? BitmapDescriptorFactory.fromResource(R.mipmap.track_map_end) : BaiduMapUtil.man1;
        }

    }
}
