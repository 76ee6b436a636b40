/*
 * Lets a driver record an offline street pickup. It shows a Baidu map centred on the first
 * location fix and takes the destination from the point under the screen centre or from a search
 * screen. A reverse geocode turns that point into a place name, and submit sends a self-booked
 * order with the chosen seat count. On a successful reply, the returned bookId and timeout drive
 * an order lookup on a single-thread executor. doReceive then accepts the order as this driver,
 * and jiedanSuc sets reminder alarms and opens the order detail screen. At start it also lists the
 * driver's active orders and sends a cancel for each one whose state is 1.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.datas.DispatchBookData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.BookAlarmUtil;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XGsonUtil;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线下接客界面
 *
 */
public class LineOrderingActivity extends BaseHomeActivity implements View.OnClickListener,
        BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener{


    private static final String TAG = LineOrderingActivity.class.getSimpleName();

    /**
     * Root view inflated in initView and returned to the base activity; findView lookups for the
     * controls search inside it.
     */
    private View view;
    /**
     * Reference to this activity, used as the context for Util.validationFail and ToastUtil and as
     * the Intent source in the network callbacks and jiedanSuc.
     */
    private LineOrderingActivity self;
    private ImageView gpsImg;
    private TextView mTitle;
    private TextView lines_submit;
    /**
     * endPoint shows the destination name, and its text is sent as endAddress. num1 to num4 are
     * the seat count choices, and only the selected one is drawn in the highlight colour.
     */
    private TextView endPoint, num1, num2, num3, num4;
    /**
     * Copied from the session in initView when present, otherwise null. It is read by each
     * CancelDispatch request.
     */
    private String token;

    private MapView mMapView=null;
    private BaiduMap mBaidumap=null;
    // 定位相关
    private LocationClient mLocClient;
    /**
     * Created with the activity and registered with mLocClient in initRecourse, so every location
     * fix reaches MyLocationListenner.onReceiveLocation.
     */
    private MyLocationListenner myListener = new MyLocationListenner();
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * While true, the next fix stores the current position, address and city and recentres the
     * map. The GPS button sets it back to true to repeat that.
     */
    boolean isFirstLoc = true;// 是否首次定位

    /**
     * A value of 0.00 means no destination yet, and submit refuses to send. It is set by the end
     * of a map gesture, by the first POI of a reverse geocode, or by the search screen result.
     */
    private double endLat = 0.00;
    private double endLng = 0.00;
    /**
     * Driver position taken from the first fix after each location request. It stays 0.00 until a
     * fix arrives, so distance checks before then measure from latitude 0, longitude 0.
     */
    private  double currentLat = 0.00;
    private  double currentLng = 0.00;
    private GeoCoder mSearch = null;
    /**
     * Both are null until the first fix. startAddr is sent as startAddress, and city is handed to
     * the search screen.
     */
    private String startAddr, city;

    /**
     * A value of 0 makes submit ask for a passenger count. initRecourse sets it to 1, and the num
     * buttons set 1 to 4.
     */
    private int seatNum = 0;

    public static final String LASTLAT = "medi_sj_lastlat";
    public static final String LASTLNG = "meidi_sj_lastlng";

    /**
     * POI list from the last successful reverse geocode; only its first entry is used.
     */
    private List<PoiInfo> mPoiInfo;

    /**
     * Captured when the activity object is constructed, so MyHandler processes its messages on the
     * thread that created the activity.
     */
    private  Looper looper = Looper.myLooper();
    private  MyHandler mHandler = new MyHandler(looper);
    /**
     * Runs getScheduleBook's lookups one at a time off the caller's thread; it is shut down in
     * onDestroy.
     */
    private ExecutorService singleThread = Executors.newSingleThreadExecutor();
    /**
     * Result code from handleBook's handle callback. doReceive resets it to -1, and complete skips
     * the outcome switch while it is still -1.
     */
    private  int isSuccess = -1; //抢单结果


    /**
     * Builds the screen: toolbar, view lookups, then initRecourse, which colours num1 to num4 and
     * uses mMapView, so those lookups must come first. Click listeners are attached last.
     */
    @Override
    protected View initView() {

        self = this;
        view = getLayoutInflater().inflate(R.layout.lines_order, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("线下接客");
        // When the session holds no token, the field keeps its previous value (null on first use).
        if(null!=session.get("_token")){
            token = session.get("_token");
        }

        ImageView back = (ImageView) view.findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);

        lines_submit = (TextView) findView(R.id.lines_submit,view);
        endPoint = (TextView) findView(R.id.endPoint,view);
        num1 = (TextView) findView(R.id.num1,view);
        num2 = (TextView) findView(R.id.num2,view);
        num3 = (TextView) findView(R.id.num3,view);
        num4 = (TextView) findView(R.id.num4,view);

        gpsImg = (ImageView) findView(R.id.gpsImg,view);

        mMapView = (MapView) view.findViewById(R.id.map);
        mBaidumap = mMapView.getMap();

        // A JSONException from building the dispatch query is only printed, and the screen is
        // still returned.
        try {
            initRecourse();
        }catch (JSONException ex) {
            ex.printStackTrace();
        }

        lines_submit.setOnClickListener(this);
        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
        gpsImg.setOnClickListener(this);
        endPoint.setOnClickListener(this);

        return view;
    }


    @Override
    protected void initData() {

    }

    /**
     * Configures the map, starts periodic location fixes and creates the geocoder. It then selects
     * one seat by default and queries pending dispatch orders, which can throw the declared
     * JSONException.
     */
    @Override
    protected void initRecourse() throws JSONException {

        mBaidumap = mMapView.getMap();
        // 隐藏地图的比例尺
        mMapView.showScaleControl(false);
        // 显示缩放控件
        mMapView.showZoomControls(true);
        // 开启自定义地图
        MapView.setMapCustomEnable(true);

        // With this activity as status listener, every pan or zoom ends in
        // onMapStatusChangeFinish, which recomputes the destination from the screen centre.
        mBaidumap.setOnMapStatusChangeListener(this);
        // 定位的模式：1.普通定位模式 2：跟随定位模式 3：罗盘定位模式
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // 定位图层配置，使用默认图标
        mBaidumap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode,true,null));
        // 开启（关闭）定位图层
        mBaidumap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        // The listener and options are set before start(), so fixes produced after starting go to
        // MyLocationListenner.
        mLocClient.registerLocationListener(myListener);
        // 设置定位参数
        mLocClient.setLocOption(initLocationOption());
        // 开启定位
        mLocClient.start();

        // Reverse geocode answers come back to onGetReverseGeoCodeResult on this activity.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        // Same default as the num1 branch of onClick: seatNum 1 with num1 highlighted and the
        // others black.
        seatNum = 1;
        num1.setTextColor(Color.parseColor("#216DB7"));
        num2.setTextColor(Color.parseColor("#ff000000"));
        num3.setTextColor(Color.parseColor("#ff000000"));
        num4.setTextColor(Color.parseColor("#ff000000"));

        // 取消未处理的调度单
        queryDispatchBook();
    }

    /**
     * 初始化定位
     */
    protected LocationClientOption initLocationOption() {
        LocationClientOption locationOption = new LocationClientOption();
        // 高精度定位模式
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 是否随时更新
        locationOption.setLocationNotify(true);
        // 是否打开GPS
        locationOption.setOpenGps(true);
        // 百度经纬度坐标系
        locationOption.setCoorType("bd09ll");
        // 是否获取设备方向
        locationOption.setNeedDeviceDirect(true);
        // 不禁用缓存
        locationOption.disableCache(false);
        // 是否需要位置描述
        locationOption.setIsNeedLocationDescribe(true);
        // 返回完整地址信息
        locationOption.setAddrType("all");

        // Requests a fix roughly every 1000 ms. Every fix moves the location marker, but only a
        // fix while isFirstLoc is true updates currentLat and currentLng.
        locationOption.setScanSpan(1000);
        locationOption.setIsNeedLocationDescribe(true);
        return locationOption;
    }


    /**
     * Handles submit, recentre, destination search, seat selection and back.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.lines_submit:
                // Both coordinates must be non-zero, so a destination lying exactly on latitude 0
                // or longitude 0 also counts as unset.
                if (0.00 != endLat && 0.00 != endLng) {
                    if (0 == seatNum){
                        ToastUtil.show(LineOrderingActivity.this, "请选择乘车人数");
                        return;
                    }

                    // When driver state is 2, a dialog with target 1 is shown, and its confirm
                    // button finishes this activity.
                    if (TaxiState.Driver.state == 2){
                        LineOrderingDialog(1, "请先出车");
                        return;
                    }

                    // Checks the trip length in screen pixels under the current projection. For
                    // example, a start at (500,800) and an end at (501,800) give x=1 and y=0;
                    // neither is above 1, so the trip is rejected as too short. This threshold is
                    // not scaled by density, unlike the one in getCurrentLatLng.
                    Projection ject = mBaidumap.getProjection();
                    LatLng startLng = new LatLng(currentLat,currentLng);
                    LatLng finishLng = new LatLng(endLat, endLng);
                    Point startPoint = ject.toScreenLocation(startLng);
                    Point finishPoint = ject.toScreenLocation(finishLng);
                    double x = Math.abs(finishPoint.x - startPoint.x);
                    double y = Math.abs(finishPoint.y - startPoint.y);
                    if (x > 1 || y > 1) {
                        try {
                            // Failures inside executeReq, such as a package lookup or JSON error,
                            // are only printed, and the submit click ends there.
                            showDialog("");
                            executeReq();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        ToastUtil.show(LineOrderingActivity.this,"距离太短，请重新选择");
                        return;
                    }
                }else {
                    ToastUtil.show(LineOrderingActivity.this, "请滑动地图选择您要去那里");
                }
                break;
            case R.id.gpsImg:
                // Resetting the flag makes the next fix recentre the map and refresh currentLat,
                // currentLng, startAddr and city.
                isFirstLoc = true;
                mLocClient.start();
                break;
            case R.id.endPoint:
                // The search screen receives the current destination and city. Its answer returns
                // through onActivityResult with request code 0. intent and bundle are inherited
                // fields.
                intent = new Intent(this,PoiSearchActivity.class);
                bundle = new Bundle();
                bundle.putDouble("lat",endLat);
                bundle.putDouble("lng",endLng);
                bundle.putString("city",city);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                break;
            // Each seat case sets seatNum and highlights only the tapped number, painting the
            // other three black.
            case R.id.num1:
                seatNum = 1;
                num1.setTextColor(Color.parseColor("#216DB7"));
                num2.setTextColor(Color.parseColor("#ff000000"));
                num3.setTextColor(Color.parseColor("#ff000000"));
                num4.setTextColor(Color.parseColor("#ff000000"));
                break;
            case R.id.num2:
                seatNum = 2;
                num1.setTextColor(Color.parseColor("#ff000000"));
                num2.setTextColor(Color.parseColor("#216DB7"));
                num3.setTextColor(Color.parseColor("#ff000000"));
                num4.setTextColor(Color.parseColor("#ff000000"));
                break;
            case R.id.num3:
                seatNum = 3;
                num1.setTextColor(Color.parseColor("#ff000000"));
                num2.setTextColor(Color.parseColor("#ff000000"));
                num3.setTextColor(Color.parseColor("#216DB7"));
                num4.setTextColor(Color.parseColor("#ff000000"));
                break;
            case R.id.num4:
                seatNum = 4;
                num1.setTextColor(Color.parseColor("#ff000000"));
                num2.setTextColor(Color.parseColor("#ff000000"));
                num3.setTextColor(Color.parseColor("#ff000000"));
                num4.setTextColor(Color.parseColor("#216DB7"));
                break;

            case R.id.toolbar_back:
                // backRefreshResult ignores its argument and just finishes the activity.
                backRefreshResult(0);

                break;
        }
    }

    /**
     * Sends a submitBook request in which the driver's id also fills the passenger id and phone
     * fields. Coordinates are multiplied by 1,000,000 as doubles, so latitude 39.915123 goes out
     * as about 39915123.0.
     */
    @Override
    protected void executeReq() throws Exception {

        session.get("_token");

        PackageManager pm = this.getPackageManager();
        // Version name of this package, used in both sourceName and clientVersion.
        PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
        JSONObject param = new JSONObject();
        param.put("action", "scheduleAction");
        param.put("method", "submitBook");
        param.put("forecastDistance", 0);
        param.put("source", 1);
        String sourceName = "cn.com.valmevo.qcxtaxisj:" + pi.versionName;
        param.put("sourceName", sourceName);
        param.put("passengerId", TaxiState.Driver.id);
        param.put("passengerPhone", TaxiState.Driver.id);
        String name = session.get("_TAXI_NAME");
        param.put("passengerName",name);
        Integer terminalNum = 1;
        param.put("terminal", terminalNum);
        param.put("bookType", 12);
        param.put("forecastPrice",0);
        param.put("seatNum", seatNum);
        param.put("cityId", TaxiState.Driver.cityId);
        param.put("cityName", TaxiApp.self.cityName);

        param.put("startAddress", startAddr);
        param.put("startLatitude", currentLat * 1000000);
        param.put("startLongitude", currentLng * 1000000);
        param.put("endLatitude", endLat * 1000000);
        param.put("endLongitude", endLng * 1000000);
        // The destination text shown on screen is sent as given, including a placeholder if no
        // geocode result has replaced it.
        param.put("endAddress", endPoint.getText());

        String clientType = "cn.com.valmevo.qcxtaxisj";
        param.put("clientType", clientType);

        param.put("clientVersion", pi.versionName);

        Integer notCall = 1;
        param.put("notCall", notCall);

        XTCPUtil.send(param, new XTCPUtil.XNetCallback() {

            @Override
            public void onStart() {

            }


            @Override
            public void onSuc(String result) throws JSONException {

                JSONObject object = new JSONObject(result);

                Log.i(TAG, "onSuc->"+result);
                // Error 0 leads to the order lookup, 501 to validationFail, and 24 to a toast of
                // the server's errormsg. Any other code shows the network timeout text.
                int error = (int)object.getInt("error");

                if (0 == error) {

                    try {

                        long bookId = 0;
                        long timeout = 0;
                        // JSONObject.get throws on a missing key, so an absent bookId or timeout
                        // ends in the catch below, where the loading dialog is dismissed.
                        if (object.get("bookId") != null) {
                            bookId = object.getLong("bookId");
                        }

                        if (object.get("timeout") != null) {

                            timeout = object.getLong("timeout");
                        }

                        // Both values must be non-zero to fetch the order; otherwise only the
                        // loading dialog is closed.
                        if (0 != bookId && 0 != timeout)
                            getScheduleBook(bookId, timeout, timeout, 0);
                        else
                            cancelLoadingDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        cancelLoadingDialog();
                    }

                }else if (501 == error) {

                    Util.validationFail(self,getResources().getString(R.string.vFails));
                }
                else if (24 == error){

                    ToastUtil.show(LineOrderingActivity.this, object.get("errormsg").toString());

                }else {

                    ToastUtil.show(LineOrderingActivity.this, getResources().getString(R.string.error_net_timeout));
                }
            }

            @Override
            public void onComplete() {

            }

            // A transport failure just closes the loading dialog, with no message to the driver.
            @Override
            public void error(Throwable e, int errorcode) {
                cancelLoadingDialog();
            }
        });
    }

    /**
     * Runs a lookup on singleThread and blocks on future.get() until it finishes. An order already
     * pending locally is marked not new and returned; otherwise the order is fetched from the
     * server. Only a non-null order whose isNewOrder is true goes on to doReceive. A failure
     * inside the task is rethrown by get() as ExecutionException to the caller.
     */
    private void getScheduleBook(final long bookId, long timeout, long replyTimeout,int ployType) throws Exception {

        Log.i(TAG, "bookId->"+bookId);

        Log.i(TAG, "timeout->" + timeout);

        final BookData bds = TaxiApp.bds;

        Future<BookBean> future = singleThread.submit(new Callable<BookBean>() {

            @Override
            public BookBean call() throws Exception {

                BookBean old = bds.getPendingBookById(bookId);

                if (old != null) {

                    // Clearing the new flag makes the check after future.get() skip doReceive, so
                    // an order already pending locally is not accepted a second time.
                    old.setNewOrder(false);
                    cancelLoadingDialog();
                } else {

                    BookBean book = bds.getScheduleBook(TaxiState.Driver.id, bookId);
                    Log.i(TAG, "拉取订单->" + book);

                    return book;
                }

                return old;
            }

        });

        BookBean book = future.get();
        if (null != book && book.isNewOrder()) {

            doReceive(book);
        }
    }

    /**
     * Accepts the order as this driver, using identity fields read from the session.
     * Long.parseLong throws NumberFormatException when _TAXI_ID is absent or not numeric. handle
     * records the result code, and complete turns it into a message or the success path.
     */
    protected void doReceive(final BookBean order) {

        BehaviorUtil.putAction("2003", null);

        showLoadingDialog("正在提交接单数据，请稍后...");

        Long replyerId = Long.parseLong(session.get("_TAXI_ID"));
        String replyerPhone = session.get("_TAXI_PHONE");
        String replyerCompany = session.get("_TAXI_COMPANY");
        String replyerName = session.get("_TAXI_NAME");
        String replyerNumber = session.get("_TAXI_NUMBER");

        String token = session.get("_token");

        // Reset before each request, so a code left over from an earlier acceptance cannot drive
        // this call's complete.
        isSuccess = -1;
        // The driver's position from TaxiApp is passed as longitude first, then latitude, in that
        // argument order.
        TaxiApp.bds.handleBook(replyerId, order.getId(), replyerPhone,
                1,replyerCompany,replyerName, replyerNumber, TaxiApp.self.lng, TaxiApp.self.lat,
                order.getBookType(), token, new LoadCallback<Integer>() {
                    @Override
                    public void handle(Integer param) {

                        isSuccess = param;
                        // Code 501 is handled here at once. complete's switch has no case for 501,
                        // so it falls to default and does nothing more.
                        if (501 == isSuccess) {

                            cancelLoadingDialog();
                            Util.validationFail(self, getResources().getString(R.string.vFails));
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void error(Throwable e) {

                        cancelLoadingDialog();
                        if (e instanceof ETException) {

                            int errorCode = ((ETException) e).errorCode;
                            // Error code 3 only plays the failure voice; every other failure also
                            // shows a toast.
                            if (3 == errorCode) {

                                TaxiApp.getPlayer().playVoice("接单失败");
                            } else {

                                TaxiApp.getPlayer().playVoice("接单失败");
                                ToastUtil.show(TaxiApp.getInstance(), "接单失败");
                            }

                        } else {

                            TaxiApp.getPlayer().playVoice("接单失败");
                            ToastUtil.show(TaxiApp.getInstance(), "接单失败");
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();

                        // Observers are told of a book state change whatever the outcome.
                        EventBus.getInstance().notifyObservers(
                                "book_state_change_UI");

                        if (self != null)
                            cancelLoadingDialog();

                        // Examples: 0 goes to jiedanSuc; 3 or 4 reports that the passenger
                        // cancelled; 1, 2, 6 or 7 reports that another driver took the order. 18,
                        // 19 and 20 give their own messages, and any other code is silent.
                        if (-1 != isSuccess) {
                            switch (isSuccess) {
                                case 0:
                                    jiedanSuc(order);
                                    break;
                                case 3:
                                case 4:
                                    alertAndAudio("订单已被乘客取消。");
                                    break;
                                case 1:
                                case 2:
                                case 6:
                                case 7:
                                    alertAndAudio("已被其他司机抢单。");
                                    break;
                                case 18:
                                    alertAndAudio("司机不存在");
                                    break;
                                case 19:
                                    alertAndAudio("您还未通过审核,暂时不能接单");
                                    break;
                                case 20:
                                    alertAndAudio("你有正在执行的订单，不能接即时单。");
                                    break;
                                default:
                                    break;
                            }

                        }
                    }

                });
    }

    /**
     * The success path: it closes any open NewOrderDetailActivity, sets the reminder alarms and
     * broadcasts a state change. It then opens a new detail screen for this order and finishes
     * this activity.
     */
    private void jiedanSuc(BookBean order) {

        cancelLoadingDialog();
        ToastUtil.show(TaxiApp.getInstance(), "接单成功，请尽快与乘客联系");
        if (TaxiApp.isVoiceTTSPlayer) {
            TaxiApp.getPlayer().playVoice("接单成功，请尽快与乘客联系");
        }

        if (null != NewOrderDetailActivity.self)
            NewOrderDetailActivity.self.finish();

        if (null != order) {

            // 1. 用车前提醒
            long fivemin = 1000 * 60 * 30;// 提前半小时
            // With a use time of 10:00, the first alarm is at 09:30 and is set only if that is
            // still in the future. The second, at 10:25, is always set.
            long itstime = 1000 * 60 * 25;// 计算容差
            long rellyUseTime = order.getUseTime().getTime() - fivemin;

            long btr = order.getUseTime().getTime() + itstime;

            if (rellyUseTime > new Date().getTime())
                BookAlarmUtil.set(TaxiApp.getInstance(), true, rellyUseTime,
                        order.getId());

            // 2. 用车时间加容差时提醒
            BookAlarmUtil.set(TaxiApp.getInstance(), true, btr, order.getId());
        }
        // 通知界面
        sendBroadcast(new Intent("cn.com.valmevo.qcxtaxisj.book.state_change"));

        intent = new Intent(self, NewOrderDetailActivity.class);

        // The book number becomes the call number when it parses as an int; a null or non-numeric
        // value gives 0.
        try {
            int call_num = Integer.parseInt(order.getBookNum());
            order.setCall_number(call_num);
        } catch (Exception e) {
            order.setCall_number(0);
        }

        // State 5 is set on the local copy before it is handed to the detail screen.
        order.setBookState(5);// 已接单
        intent.putExtra("order", order);

        intent.putExtra("target", 2);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the message as a toast, closes the loading dialog, and also speaks it when TTS voice
     * is enabled.
     */
    private void alertAndAudio(String msg) {

        ToastUtil.show(self, msg);

        cancelLoadingDialog();

        if (TaxiApp.isVoiceTTSPlayer) {

            TaxiApp.getPlayer().playVoice(msg);
        }
    }

    /**
     * Places the zoom controls 48 dp from the right edge and 278 dp above the bottom. On a
     * 1080×1920 screen with density 3, that is x=936 and y=1086.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

        //设置缩放控件的位置
        mMapView.setZoomControlsPosition(new Point(screenWidth - (int)(48 * density),screenHeight - (int) (278 * density)));

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * Takes the map point under the horizontal centre, 12 dp above the vertical centre, as the
     * destination. It rounds it to six decimals half-up, so 39.9151234567 becomes 39.915123, then
     * may trigger a reverse geocode.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

        Point point = new Point(screenWidth / 2 , (int)(screenHeight / 2 - 12 * density));

        LatLng endLatLng = mMapView.getMap().getProjection().fromScreenLocation(point);

        // new BigDecimal(double) holds the exact binary value of the double, so the rounding below
        // works on that exact value.
        BigDecimal latDe = new BigDecimal(endLatLng.latitude);

        BigDecimal lngDe = new BigDecimal(endLatLng.longitude);

        endLat = latDe.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        endLng = lngDe.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

        // The geocode is requested with the unrounded point, while endLat and endLng keep the
        // rounded values.
        if (0.00 != endLng && 0.00 != endLat){

            getCurrentLatLng(endLatLng);

        }
    }




    /**
     * Reverse-geocodes the destination only when its screen position differs from the driver's by
     * more than 1 dp on either axis; with density 3 that means more than 3 px. Otherwise endLat
     * and endLng still hold the new centre, but the endPoint text is left as it was.
     */
    private void getCurrentLatLng(LatLng endLatLng) {

        Projection ject = mBaidumap.getProjection();
        LatLng startLng = new LatLng(currentLat,currentLng);
        Point startPoint = ject.toScreenLocation(startLng);
        Point finishPoint = ject.toScreenLocation(endLatLng);
        double x = Math.abs(finishPoint.x - startPoint.x);
        double y = Math.abs(finishPoint.y - startPoint.y);
        if (x > 1 * density || y > 1 * density){
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(endLatLng));
        }
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * On failure, only the text changes and endLat and endLng keep the map centre. On success, the
     * first POI's name and location replace the destination. With an empty POI list, the text
     * stays as the searching placeholder.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {

            endPoint.setText("抱歉，未能找到结果");
            ToastUtil.show(this,"抱歉，未能找到结果");
        }else {

            endPoint.setText("正在搜索结果...");
            mPoiInfo = result.getPoiList();
            if (null != mPoiInfo && mPoiInfo.size() > 0){
                String biaozhi1 = mPoiInfo.get(0).name;
                LatLng endLatLng = mPoiInfo.get(0).location;

                endLat = endLatLng.latitude;
                endLng = endLatLng.longitude;
                endPoint.setText(biaozhi1);
            }
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Every fix moves the location marker. Only while isFirstLoc is true does it store the
         * position, address and city and animate the map there at zoom level 15.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaidumap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());

                currentLat = location.getLatitude();
                currentLng = location.getLongitude();
                startAddr = location.getAddrStr();
                city = location.getCity();

                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(15.0f);
                mBaidumap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));
            }
        }

    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
        super.onResume();

    }

    /**
     * Stops location updates and releases the map and geocoder. It nulls mMapView so that a fix
     * arriving afterwards returns early in onReceiveLocation. Shutting down singleThread lets a
     * queued lookup finish but rejects new ones.
     */
    @Override
    protected void onDestroy() {
        if(null != mLocClient){
            mLocClient.stop();
        }
        // 关闭定位图层
        mBaidumap.setMyLocationEnabled(false);
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if(null != mSearch){
            mSearch.destroy();
        }
        mMapView=null;
        singleThread.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        Log.i(TAG, "onActivityResult:requestCode->" + requestCode);
        Log.i(TAG, "onActivityResult:resultCode->" + resultCode);
        // Only request code 0 with result code 1 updates the destination; any other result leaves
        // it unchanged.
        if (requestCode == 0 && resultCode == 1) {
            endLat = data.getExtras().getDouble("endLat");
            endLng = data.getExtras().getDouble("endLng");
            String name = data.getExtras().getString("name");
            endPoint.setText(name);

            MapStatus.Builder builder = new MapStatus.Builder();
            LatLng ll = new LatLng(endLat, endLng);
            builder.target(ll).zoom(18.0f);
            // Centres the map on the chosen place at zoom level 18.
            mBaidumap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Shows a one-button dialog that cannot be dismissed by tapping outside it. With target 1,
     * pressing confirm finishes the activity. Theme 0 selects the light dialog style.
     */
    private void LineOrderingDialog(final int target,String msg) {

        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

        Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                // -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT, giving a full-width
                // dialog as tall as its content.
                dialog.layoutParams(-1, -2);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);

                if (1 == target) {
                    finish();
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        ((SimpleDialog.Builder) builder).message(msg).title("温馨提示").positiveAction("确认");

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager(), null);
    }

    private void backRefreshResult(int result) {

        finish();
    }


    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    /**
     * Asks the server for up to 10 active orders, starting from id 0, for a passenger id equal to
     * the driver's id. Each order whose state is the Integer 1 gets a CancelDispatch on a thread
     * pool. A state held as any other type counts as -1 and is not cancelled.
     */
    private void queryDispatchBook() throws JSONException {

        JSONObject param = new JSONObject();
        param.put("action", "scheduleAction");
        param.put("method", "getActiveBookListByPassenger");

        param.put("passengerId", TaxiState.Driver.id);
        param.put("size", 10);
        param.put("startId", 0);
        XTCPUtil.send(param, new XTCPUtil.XNetCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuc(String result) throws JSONException {

                JSONObject object = new JSONObject(result);

                Log.i(TAG, "onSuc->" + result);
                int error = (int) object.getInt("error");

                if (0 == error) {
                    try {
                        List<DispatchBookData> companys = XGsonUtil.getListFromJson(false,object.getJSONArray("bookList").toString(),DispatchBookData.class);
                        // A new pool is made for each response. shutdown() after the loop lets the
                        // queued cancel tasks finish while accepting no more.
                        ExecutorService exec = Executors.newCachedThreadPool();
                        for (DispatchBookData item : companys) {

                            Integer bookState;
                            if (item.getBookState() instanceof Integer) {

                                bookState = (Integer)item.getBookState();
                            } else {

                                bookState = -1;
                            }

                            if (1 == bookState) {

                                exec.execute(new CancelDispatch(item.getId()));
                            }
                        }

                        exec.shutdown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (501 == error) {

                    Util.validationFail(self,getResources().getString(R.string.vFails));
                }
                else if (24 == error){

                    ToastUtil.show(LineOrderingActivity.this, object.get("errormsg").toString());

                }else {

                    ToastUtil.show(LineOrderingActivity.this, getResources().getString(R.string.error_net_timeout));
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void error(Throwable e, int errorcode) {
                cancelLoadingDialog();
            }
        });
    }

    /**
     * Sends one cancelBookByPassenger request for the given order, carrying the token field. A
     * JSONException while building the request is only printed.
     */
    public class CancelDispatch implements Runnable {

        private String bookId;

        public CancelDispatch(String bookId) {

            this.bookId = bookId;
        }

        @Override
        public void run() {

            JSONObject param = new JSONObject();
            try {
                param.put("action", "scheduleAction");
                param.put("method", "cancelBookByPassenger");
                param.put("reason", "1024");
                param.put("bookId", bookId);
                param.put("passengerId", TaxiState.Driver.id);
                param.put("token", token);
                Integer terminalNum = 1;
                param.put("terminal", terminalNum);

                XTCPUtil.send(param, new XTCPUtil.XNetCallback() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuc(String result) throws JSONException {

                        JSONObject object = new JSONObject(result);

                        Log.i(TAG, "onSuc->"+result);
                        int error = (int)object.getInt("error");

                        // Only a zero error code shows a toast, with the server's errormsg; any
                        // other code is ignored.
                        if (0 == error) {

                            ToastUtil.show(LineOrderingActivity.this, "errormsg->" + object.get("errormsg").toString());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void error(Throwable e, int errorcode) {
                        cancelLoadingDialog();
                    }
                });
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * On message 1, reads bookId and timeout from the JSONObject in msg.obj and broadcasts them as
     * a new pending order with ployType 0.
     */
    public class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    JSONObject object = (JSONObject) msg.obj;

                    try {
                        long bookId = 0;
                        long timeout = 0;
                        // Only values stored as Long are read, so a bookId or timeout held as an
                        // Integer stays 0. A missing key throws JSONException, which is caught
                        // below.
                        if (object.get("bookId") instanceof Long) {
                            bookId = object.getLong("bookId");
                        }

                        if (object.get("timeout") instanceof Long) {

                            timeout = object.getLong("timeout");
                        }

                        intent = new Intent("cn.com.valmevo.qcxtaxisj.book.new_pengding");
                        intent.putExtra("ids", new long[] { bookId });
                        intent.putExtra("timeout", timeout);
                        intent.putExtra("ployType", 0);
                        // Sent with a permission string, so only receivers holding that permission
                        // get the broadcast.
                        TaxiApp.getInstance().sendBroadcast(intent,"cn.com.valmevo.qcxtaxisj.permission.book");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }
}
