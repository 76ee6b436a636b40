/*
 * Runs the driver's home screen, which decides from stored session values whether the driver is
 * logged out, has an incomplete profile, or can be checked against the server. For a logged-in
 * driver the flow is a chain: checkTaxiState sends verifyToken, resultCall routes each reply by
 * its status code, a good token triggers getTaxiIsWork, and that reply sets tag and blackState
 * before updateHomeUI picks the review, failed or order-listening view. An approved driver who is
 * not yet out is sent out automatically through doAction(1), and the reply ends in
 * listeningOrderState. The fields tag, blackState and IsState, the mirrored TaxiState.Driver
 * values and the static self are shared by these callbacks, the event-bus observers and two
 * background tasks. Observers are registered in initData and must be removed in onDestroy under
 * the same keys.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.TongZhiBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.dialog.MyDialog;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.factory.DriverHomeHandler;
import cn.com.valmevo.qcxtaxisj.factory.DriverHomeProduct;
import cn.com.valmevo.qcxtaxisj.factory.LaucherFactory;
import cn.com.valmevo.qcxtaxisj.home.AuditingState;
import cn.com.valmevo.qcxtaxisj.home.HomeContext;
import cn.com.valmevo.qcxtaxisj.home.ListeningOrderState;
import cn.com.valmevo.qcxtaxisj.interfaces.IProduct;
import cn.com.valmevo.qcxtaxisj.login.LoginContext;
import cn.com.valmevo.qcxtaxisj.login.LoginedState;
import cn.com.valmevo.qcxtaxisj.login.LogoutState;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BaiDuNaviUtil;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.CheckOrderUtils;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.LocalPreference;
import cn.com.valmevo.qcxtaxisj.util.LocationUtil;
import cn.com.valmevo.qcxtaxisj.util.ShareUtils;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.widget.CommonDialog;

import com.squareup.picasso.Picasso;
import com.xc.lib.view.CircleImageView;
import com.xc.lib.xutils.ViewUtils;
import com.xc.lib.xutils.view.annotation.ContentView;
import com.xc.lib.xutils.view.annotation.event.OnClick;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 *
 */
@ContentView(R.layout.activity_main)
public class DriverHomeNActivity extends BaseAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, IProduct {

    /**
     * Set in onCreate and nulled in onDestroy; callbacks, dialogs and the pool threads use it as
     * their Context, so it is only valid while this activity is alive.
     */
    public static DriverHomeNActivity self; // 单实例
    private static final String TAG = DriverHomeNActivity.class.getSimpleName();
    private DrawerLayout drawer;
    private SessionAdapter session;
    private String token;
    private Button stopOrder;
    private TextView mTitle;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starts at 0, so the
     * first press always shows the toast.
     */
    private long firstTime = 0;
    /**
     * Written from the server's isWork value and from a successful outIn reply; click handlers
     * send the opposite value, so it always holds the last state the server confirmed.
     */
    private int tag = 2;// 出车状态 1出车 2收车
    /**
     * Filled from the getTaxiIsWork reply and read only by updateHomeUI; values outside 0 to 3
     * leave the home view untouched.
     */
    private int blackState = 1;// 审核状态 0通过 1、2审核中 3审核失败
    private CommonDialog dialog;
    private TextView tv_name, tv_phone;
    private CircleImageView toobar_head, mMeideImageView;
    private ListeningOrderState mListeningOrder;
    private AuditingState mAuditing;
    private LaucherFactory mFactory;
    private DriverHomeProduct product;
    private RelativeLayout loginView, personInfoView;
    private Toolbar toolbar;
    /**
     * Only ever set to true in this class, so after the first notification with state 0 or 3 every
     * later one skips both branches and just re-runs checkTaxiState.
     */
    private boolean IsState = false;// 预约出车的标识
    private TongZhiBean tzbean = new TongZhiBean();

    /**
     * 服务端预约详情
     */
    EventObserver bookStateChangeObserver = new EventObserver() {
        @Override
        public void update(Object data) {
            AsyncUtil.handle(new LoadCallback<Object>() {
                @Override
                public void handle(Object param) {

                }
            }, data);
        }
    };
    /**
     * 接收通知
     */
    EventObserver stateEventserver = new EventObserver() {
        @Override
        public void update(Object data) {
            AsyncUtil.handle(new LoadCallback<Object>() {
                @Override
                public void handle(Object param) {
                    // The payload must be a TongZhiBean; any other type throws ClassCastException
                    // inside the callback, and the previous bean is replaced on every
                    // notification.
                    tzbean = (TongZhiBean) param;
                    int state = tzbean.getTongzhiStaye();// 订单通知:0 预约出车
                    Log.i(TAG, "tzbean->" + tzbean.toString());

                    // State 0 means the driver has been put on duty, so tag and
                    // TaxiState.Driver.state are both set to 1 and the drawer avatar is reloaded
                    // from the session URL.
                    if (state == 0 && !IsState) {// 出车
                        IsState = true;
                        tag = 1;
                        TaxiState.Driver.state = tag;
                        String url = session.get("_AVATAR");
                        Log.i(TAG, "stateEventserver:reFreshData->" + url);
                        Picasso.with(self).load(url).placeholder(R.mipmap.person_default).into(mMeideImageView);
                    } else if (state == 3 && !IsState) {
                        IsState = true;
                        TaxiApp.clear();
                    }

                    // Runs for every notification, whichever branch was taken, so each
                    // notification starts a fresh verifyToken round trip when the profile name is
                    // present.
                    checkTaxiState();
                }
            }, data);
        }
    };

    /**
     * 获取当前子线程总时长
     */
    EventObserver onlineTimeLgthObserver = new EventObserver() {
        @Override
        public synchronized void update(Object data) {
            // A null or non-Long payload throws inside the try and is dropped without a log,
            // leaving the displayed online time as it was.
            try {
                long totalSecond = (Long) data;
                if (mListeningOrder != null) {
                    mListeningOrder.initOnLineTime(totalSecond);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * 网络状态监控
     */
    EventObserver netChangeObserver = new EventObserver() {
        @Override
        public void update(Object data) {
            // A non-Integer payload becomes 0, which matches no case, so the event is ignored.
            int target = data instanceof Integer ? (Integer) data : 0;

            switch (target) {
                // On -1 the login state is derived again from the stored taxi id, the same test
                // initData uses at startup.
                case -1:
                    String taxi_ID = session.get("_TAXI_ID");
                    ETLog.d(TAG, "netChangeObserver:taxi_ID->" + taxi_ID);
                    if (TextUtils.isEmpty(taxi_ID)) {
                        /**
                         * 未登录
                         */
                        LoginContext.getsLoginContext().setmState(new LogoutState());
                        notLandingDataUpdate();
                    } else {

                        /**
                         * 已登录
                         */
                        LoginContext.getsLoginContext().setmState(new LoginedState());
                        checkTaxiState();
                    }
                    break;
                // On -2 the driver is treated as logged in without reading the session, and the
                // listening view's progress is reset before the server check runs again.
                case -2:
                    /**
                     * 已登录
                     */
                    LoginContext.getsLoginContext().setmState(new LoginedState());
                    if (mListeningOrder != null) {
                        mListeningOrder.setProgress(true);
                    }
                    checkTaxiState();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: self must be set before the helpers that take it, session must exist
        // before checkGps reads the gps_no flag, and views must be injected before initRecourse
        // looks them up.
        super.onCreate(savedInstanceState);

        self = this;
        BaiDuNaviUtil.init(self);
        session = new SessionAdapter(self);
        Util.addActivityList(self);// 加入到操作队列

        ViewUtils.inject(this);// 注解
        checkGps();
        initRecourse(null);
    }

    @Override
    protected <T> void initRecourse(T x) {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mTitle = (TextView) findView(R.id.toolbar_title);
        drawer = (DrawerLayout) findView(R.id.drawer_layout);

        mTitle.setText(getString(R.string.app_Label));

        // syncState is called before the indicator is disabled, so the toolbar shows no drawer
        // icon; the drawer is opened from the toobar_head case in clickBtnInvoked instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        NavigationView navigationView = (NavigationView) findView(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header view 0 holds the name, phone and avatar widgets filled later by updateLocalData.
        View navHeaderView = navigationView.getHeaderView(0);

        ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.menu_color);
        navigationView.setItemTextColor(csl);

        toobar_head = (CircleImageView) findView(R.id.toobar_head);
        mMeideImageView = (CircleImageView) findView(R.id.imageView_head, navHeaderView);

        stopOrder = (Button) findViewById(R.id.carryPassger);

        tv_name = (TextView) findView(R.id.tv_name, navHeaderView);
        tv_phone = (TextView) findView(R.id.tv_phone, navHeaderView);
        loginView = (RelativeLayout) findView(R.id.personInfoView, navHeaderView);
        personInfoView = (RelativeLayout) findView(R.id.personInfoView, navHeaderView);

        // Both header listeners call auditInfo on the shared LoginContext, whose state was chosen
        // by setmState in initData or by the network observer.
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginContext.getsLoginContext().auditInfo(self);
            }
        });
        personInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LoginContext.getsLoginContext().auditInfo(self);
            }
        });


        // Must run after every lookup above, because checkTaxiState and updateLocalData write to
        // tv_name, tv_phone and both avatar views.
        initData(navHeaderView);

    }

    @Override
    protected <T> void initData(T x) {

        // An empty or missing taxi id is the only test for "not logged in" here and in
        // netChangeObserver.
        String taxi_ID = session.get("_TAXI_ID");
        mAuditing = new AuditingState();
        mFactory = new LaucherFactory();
        // The product object makes the network requests; session, context and the IProduct
        // receiver must be filled in before its first request, since replies come back through
        // resultCall on this activity.
        product = mFactory.createProduct(DriverHomeHandler.class);

        product.session = session;
        product.context = self;
        product.setmProduct(self);
        ETLog.d(TAG, "taxi_ID->" + taxi_ID);

        if (TextUtils.isEmpty(taxi_ID)) {
            /**
             * 未登录
             */
            LoginContext.getsLoginContext().setmState(new LogoutState());
            LoginContext.getsLoginContext().auditInfo(self);
            notLandingDataUpdate();
        } else {

            /**
             * 已登录
             */
            LoginContext.getsLoginContext().setmState(new LoginedState());
            // A logged-in driver first sees the auditing state, and its views must be created by
            // initView before checkTaxiState styles them; the listening state replaces it only
            // after getTaxiIsWork reports blackState 0.
            HomeContext.getContext().setmState(mAuditing);
            HomeContext.getContext().initView(self);

            checkTaxiState();
        }
        // 所有控制音量控件控制媒体音量（一般情况下用于多媒体播放器）。
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        /**
         * 监听网络状态
         */
        EventBus.getInstance().addObserver("net_change", netChangeObserver);
        // Each key here has a matching deleteObserver in deleteObservers; a key changed in one
        // place only would leave an observer attached after destroy.
        EventBus.getInstance().addObserver("book_state_change_UI", bookStateChangeObserver);
        EventBus.getInstance().addObserver("taxi_online_time_length", onlineTimeLgthObserver);
        EventBus.getInstance().addObserver("book_isstate_change_ui", stateEventserver);//司机状态监听

    }

    @Override
    protected <T> void executeReq(T x) {

    }

    @OnClick({2131755298, 2131755672, 2131755673})
    public void clickBtnInvoked(View v) {

        // Every handled click closes the drawer first, even when the next case opens it again.
        drawer.closeDrawer(GravityCompat.START);

        switch (v.getId()) {

            case R.id.center_text:
                LoginContext.getsLoginContext().auditInfo(self);
                break;
            case R.id.center_alert:
                LoginContext.getsLoginContext().auditInfo(self);
                break;
            case R.id.order_do:

                try {

                    // tag 1 (on duty) sends doAction(2) to go off duty; any other value, such as
                    // the initial 2, sends doAction(1) to go on duty.
                    if (tag == 1)
                        doAction(2);
                    else
                        doAction(1);

                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;
            case R.id.toobar_head:
                drawer.openDrawer(GravityCompat.START);
                break;

            case R.id.executing:
                // Passes mode 1, while the background CheckOrder task passes 0 for the same
                // lookup.
                CheckOrderUtils.getCheckOder(self, 1);
                break;
            case R.id.carryPassger:

                try {

                    if (tag == 1)
                        doAction(2);
                    else
                        doAction(1);

                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    /**
     * 查看车辆的状态
     */
    private void checkTaxiState() {
        String name = session.get("_TAXI_NAME");
        Log.i(TAG, "name->" + name);
        // A missing taxi name means the profile is incomplete: a disabled prompt is shown and no
        // request is sent, so the token chain never starts on this branch.
        if (TextUtils.isEmpty(name)) {

            HomeContext.getContext().perfectInfo(self);
            mAuditing.getAlertView().setTextColor(getResources().getColor(R.color.white));
            mAuditing.getAlertView().setEnabled(false);
            mAuditing.getAlertView().setVisibility(View.VISIBLE);
            mAuditing.getmCenter_text().setVisibility(View.VISIBLE);
            mAuditing.getAlertView().setText("还差一步就可以赚钱了");
            mAuditing.getmCenter_text().setText("快完善信息吧！！");
            mAuditing.getmCenter_text().setTextColor(getResources().getColor(R.color.register_text));
        } else {

            HomeContext.getContext().auditing(self);

            try {
                JSONObject obj = new JSONObject();

                obj.put("action", "userAction");
                obj.put("method", "verifyToken");
                obj.put("id", TaxiState.Driver.id);
                // Both parse calls yield the integer 1, so type and terminal go into the JSON as
                // numbers, not strings.
                obj.put("type", Integer.parseInt("1"));
                obj.put("terminal", Integer.parseInt("1"));

                product.verifyToken(obj);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        // Runs on both branches, so the drawer header is refreshed whether or not a request was
        // sent.
        updateLocalData();
    }

    /**
     * 结果回调处理
     *
     * @param result
     * @param code
     */

    @Override
    public void resultCall(Object result, Object code) {

        // The code says which request answered; -1 is treated as a validation failure for any
        // request and stops here before the switch.
        int status = (Integer) code;

        ETLog.d(TAG, "status->" + status);

        if (status == -1) {

            Util.validationFail(self, getResources().getString(R.string.vFails));//验证失败
            return;
        }

        switch (status) {
            case 0: // token验证处理

                verifyTokenParse(result);
                break;

            // Codes 1 and 2 come from product.outInAction(param, tag), so the code equals the
            // requested state and outInAction stores it as the new tag on success.
            case 1://出车/收车

                outInAction(result, status);
                break;

            case 2: // 出车/收车
                outInAction(result, status);
                break;

            case 3: // 获取车辆出车状态
                TaxiIsWorkParse(result);
                break;

            default:

                break;
        }
    }

    /**
     * 请求用户token结果处理
     *
     * @param result
     */

    private void verifyTokenParse(Object result) {

        String res = (String) result;

        try {
            JSONObject object = new JSONObject(res);
            int error = object.getInt("error");

            if (error == 0) {
                // The token is kept in three places: the session under _token, this field, and the
                // application object used by other screens.
                session.set("_token", object.get("token").toString());// 持久化token
                token = object.get("token").toString();
                ((TaxiApp) getApplication()).setToken(token);

                JSONObject jo = new JSONObject();
                jo.put("action", "receivedAction");
                jo.put("method", "getTaxiIsWork");
                jo.put("taxiId", TaxiState.Driver.id);
                // The duty-state request is sent only after a valid token; its reply comes back as
                // code 3 and is handled by TaxiIsWorkParse.
                product.getTaxiIsWork(jo);

                // The version and order checks start in parallel with the getTaxiIsWork request
                // and only on this success path.
                threadPoolTask();// 多任务并行

            } else if (error == 501) {

                Util.validationFail(self, getResources().getString(R.string.vFails));
            } else {

                Util.validationFail(self, getResources().getString(R.string.vFails));
            }

        } catch (JSONException e) {

            e.printStackTrace();
            Util.validationFail(self, getResources().getString(R.string.vFails));
        }
    }

    /**
     * 车辆状态处理
     *
     * @param result
     */

    private void TaxiIsWorkParse(Object result) {

        String res = (String) result;

        try {

            // A malformed body only prints a stack trace here, so tag, blackState and the home
            // view keep their old values.
            JSONObject object = new JSONObject(res);
            int error = object.getInt("error");

            if (error == 0) {
                tag = object.getInt("isWork");// 车辆出车态
                blackState = object.getInt("blackState");// 审核状态
                TaxiState.Driver.state = tag;
                TaxiState.Driver.blackState = blackState;
                // An isWork of 2 (off duty) clears the application state before the view is
                // rebuilt.
                if (tag == 2)
                    TaxiApp.clear();

                updateHomeUI();

            } else if (error == 501) {
                // The GPS prompt is cancelled before the failure handler runs, so it is not left
                // over the failure screen.
                cancelGPSDialog();
                Util.validationFail(self, getResources().getString(R.string.vFails));
            } else {
                cancelGPSDialog();
                Util.validationFail(self, getResources().getString(R.string.vFails));
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * 出车/收车 处理
     *
     * @param result
     */
    private void outInAction(Object result, int tag) {
        // The parameter shadows the field; the field is assigned only when error is 0, so a failed
        // toggle keeps the previous duty state.
        ETLog.d(TAG, "outInAction:tag->" + tag);
        // Closes the dialog opened by doAction whatever the outcome, including a parse failure.
        cancelLoadingDialog();

        String res = (String) result;

        try {
            JSONObject object = new JSONObject(res);
            int error = object.getInt("error");

            if (error == 0) {

                this.tag = tag;
                TaxiState.Driver.state = tag;

                if (tag == 2)
                    TaxiApp.clear();
                listeningOrderState();

            } else if (error == 501) {

                Util.validationFail(self, getResources().getString(R.string.vFails));
            } else {
                // Errors other than 0 and 501 only show a timeout toast; the view is not changed.
                ToastUtil.show(self, getResources().getString(R.string.error_net_timeout));
            }

        } catch (JSONException e) {

            e.printStackTrace();
            Util.validationFail(self, getResources().getString(R.string.vFails));
        }
    }

    /**
     * 过滤黑车更新页面UI
     */
    private void updateHomeUI() {
        // Values 1 and 2 mean under review, 0 approved, 3 rejected. Only the approved branch
        // builds the listening view, and mListeningOrder stays null for the others, which the null
        // checks elsewhere rely on.
        if (blackState == 1 || blackState == 2) {
            TaxiApp.clear();
            mAuditing.getAlertView().setTextColor(getResources().getColor(R.color.white));
            mAuditing.getAlertView().setText("请等待1-2个工作日，审核中...");//审核中
        } else if (blackState == 0) {
            mListeningOrder = new ListeningOrderState();
            HomeContext.getContext().setmState(mListeningOrder);
            HomeContext.getContext().initView(self);
            mListeningOrder.getOrder_do().setDensity(density);
            mListeningOrder.setListener(true);

            EventBus.getInstance().notifyObservers("taxi_online_time_length_switch", Integer.valueOf(2));

            // An approved driver who is not on duty is sent out at once. Example: isWork 2 gives
            // state 2, doAction(1) runs, and the code-1 reply reaches listeningOrderState with tag
            // 1.
            if (TaxiState.Driver.state != 1) {
                ETLog.d(TAG, "TaxiState.Driver.state1->" + TaxiState.Driver.state);
                try {
                    doAction(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                ETLog.d(TAG, "TaxiState.Driver.state2->" + TaxiState.Driver.state);
                listeningOrderState();
            }
        } else if (blackState == 3) {
            TaxiApp.clear();
            mAuditing.getAlertView().setTextColor(getResources().getColor(R.color.white));
            mAuditing.getAlertView().setText("审核失败了，重新填写资料吧！");//3审核失败
        }
    }

    /**
     * 出车 1 收车 2
     */
    private void doAction(int tag) throws Exception {

        // The loading dialog opened here is closed only in outInAction, so it stays up until
        // resultCall brings back code 1 or 2.
        showLoadingDialog("请求中...");
        ETLog.d(TAG, "doAction->" + tag);

        Integer terminalNum = 1;
        JSONObject param = new JSONObject();
        param.put("action", "receivedAction");
        param.put("method", "outIn");
        param.put("taxiId", TaxiState.Driver.id);
        param.put("isWork", tag);
        param.put("terminal", terminalNum);

        ETLog.d(TAG, "出车/收车 - req" + param);

        // The requested state is passed along and comes back as the result code, which is how the
        // reply knows whether going on or off duty was requested.
        product.outInAction(param, tag);
    }

    /**
     * 上下线之后操作
     */
    private void listeningOrderState() {

        // Reads the seconds saved by onBackPressed before exit, defaulting to 0 when none were
        // stored, so the online timer continues from the last session.
        long totalSecond = LocalPreference.getInstance(self).getLong("totalSecond", 0);
        if (mListeningOrder != null) {
            mListeningOrder.initOnLineTime(totalSecond);
        }
        // tag 1 starts listening, sends switch value 1, announces the start and shows the stop
        // button; any other tag closes the car view, sends -1, announces the stop and hides the
        // button.
        if (tag == 1) {
            HomeContext.getContext().listeningList(self);

            EventBus.getInstance().notifyObservers("taxi_online_time_length_switch", Integer.valueOf(1));
            TaxiApp.getPlayer().playVoice("开始接单");
            stopOrder.setVisibility(View.VISIBLE);
        } else {

            HomeContext.getContext().closeTheCar(self);
            EventBus.getInstance().notifyObservers("taxi_online_time_length_switch", Integer.valueOf(-1));
            TaxiApp.getPlayer().playVoice("停止接单");
            stopOrder.setVisibility(View.GONE);
        }
    }


    /**
     * 未登录数据回显
     */
    private void notLandingDataUpdate() {
        /**
         * 未上线，未登录
         */
        HomeContext.getContext().setmState(mAuditing);
        // Unlike the incomplete-profile prompt in checkTaxiState, this alert is left enabled, so
        // the register prompt can be tapped.
        HomeContext.getContext().initView(self);
        HomeContext.getContext().register(self);
        mAuditing.getAlertView().setTextColor(getResources().getColor(R.color.register_text));

        mAuditing.getAlertView().setEnabled(true);
        mAuditing.getAlertView().setText("快注册吧");

        // Only a driver who reached the approved state earlier has a listening view, so order
        // taking is stopped only in that case.
        if (mListeningOrder != null) {
            mListeningOrder.setProgress(true);
            mListeningOrder.stopOrdering();// 停止接单
        }

    }

    /**
     * 注销事件监听
     */
    private void deleteObservers() {

        // The keys and instances must match those added in initData exactly, or the observers stay
        // attached.
        EventBus.getInstance().deleteObserver("net_change", netChangeObserver);
        EventBus.getInstance().deleteObserver("book_state_change_UI", bookStateChangeObserver);
        EventBus.getInstance().deleteObserver("taxi_online_time_length", onlineTimeLgthObserver);
        EventBus.getInstance().deleteObserver("book_isstate_change_ui", stateEventserver);

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.myorder:
                LoginContext.getsLoginContext().orderList(self);
                break;
            case R.id.user_collection:
                LoginContext.getsLoginContext().wallet(self);
                break;
            case R.id.cutomeLine:
                LoginContext.getsLoginContext().pMessage(self);
                break;
            case R.id.pingjia:
                LoginContext.getsLoginContext().pEvaluate(self);
                break;
            case R.id.shareApp:
                ShareUtils.showShare(self);
                break;
            case R.id.contact:
                // ACTION_CALL places the call directly rather than opening the dialer, which on
                // Android needs the CALL_PHONE permission.
                intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + "0000-00000000"));
                startActivity(intent);
                break;
            case R.id.feedback:
                LoginContext.getsLoginContext().pSettings(self);
                break;
            default:
                break;
        }

        drawer.closeDrawer(GravityCompat.START);
        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }

    /**
     * 多任务并行
     */
    private void threadPoolTask() {

        // A new cached pool runs the two checks at the same time; shutdown lets both finish but
        // takes no new tasks, and the pool is not kept.
        ExecutorService exec = Executors.newCachedThreadPool();

        exec.execute(new CheckVerson());
        exec.execute(new CheckOrder());
        exec.shutdown();
    }

    /**
     * 获取版本
     */
    public class CheckVerson implements Runnable {

        @Override
        public void run() {

            PackageManager pm = DriverHomeNActivity.this.getPackageManager();
            PackageInfo pi;

            try {
                // Reads this app's own package info. Example: versionCode 12 and versionName 1.2
                // record the action value "12,1.2", and 1.2 is passed to the update check.
                pi = pm.getPackageInfo(DriverHomeNActivity.this.getPackageName(), 0);
                BehaviorUtil.putAction(Integer.valueOf(10007), pi.versionCode + "," + pi.versionName);
                Util.checkUpdate(self, pi.versionName, false);
            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            }

            Thread.yield();
        }
    }

    /**
     * 查看当前订单
     */
    public class CheckOrder implements Runnable {

        @Override
        public void run() {

            // Runs on a pool thread and uses the static self, so it depends on the activity still
            // being alive when the task starts.
            CheckOrderUtils.getCheckOder(self, 0);

            Thread.yield();
        }
    }

    /**
     * 检查GPS
     */
    private void checkGps() {

        // The prompt appears only when GPS is off and the stored gps_no flag is not "1"; a missing
        // flag defaults to "0", so it is shown.
        if (!LocationUtil.isGpgOpened(self)) {
            if (!"1".equals(session.get("gps_no", "0")))//是否设置了不再提示
                showGPSDialog();
        }
    }

    private void showGPSDialog() {
        dialog = MyDialog.comfirm(this, "信息提示", "要获得更佳体验，请执行以下操作:\n打开gps和移动网络定位功能",

                new MyDialog.SureCallback() {

                    @Override
                    public void onClick(int tag, boolean isGpsCheck) {

                        // Both buttons save the checkbox choice; the left one also opens the
                        // system location settings. Example: checking the box and pressing skip
                        // stores "1", so checkGps stays silent on later launches.
                        if (tag == LEFT) {// 左键
                            session.set("gps_no", isGpsCheck ? "1" : "0");
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);
                        } else if (tag == RIGHT) {// 右键
                            session.set("gps_no", isGpsCheck ? "1" : "0");
                        }
                    }
                }, false, true, false);
        dialog.setLeftTxt("设置");
        dialog.setRightTxt("跳过");
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the menu show.
        return true;
    }


    /**
     * 更新本地数据
     */
    private void updateLocalData() {
        String name = session.get("_TAXI_NAME");
        if (TextUtils.isEmpty(name)) {
            tv_name.setText("易达司机");
        } else {
            // The concatenation with an empty string turns a value into text; the session is read
            // again rather than reusing name.
            tv_name.setText("" + session.get("_TAXI_NAME"));
        }
        String phone = session.get("_TAXI_PHONE");
        if (TextUtils.isEmpty(phone)) {
            tv_phone.setText("");
        } else {
            tv_phone.setText("" + session.get("_TAXI_PHONE"));
        }

        // The URL must be both non-null and non-empty before Picasso is asked to load it into the
        // drawer and toolbar avatars.
        if (session.get("_AVATAR") != null) {
            String url = session.get("_AVATAR");
            Log.i(TAG, "avatar->" + url);
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(this).load(url).placeholder(R.mipmap.person_default).into(mMeideImageView);
                Picasso.with(this).load(url).placeholder(R.mipmap.top_user).into(toobar_head);
            }
        }

        mMeideImageView.setImageResource(R.mipmap.person_default);
        toobar_head.setImageResource(R.mipmap.top_user);//将上半部分数据恢复默认值
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the my_order item is handled here; it is consumed with true, and every other item
        // goes to the superclass.
        if (item.getItemId() == R.id.my_order) {
            LoginContext.getsLoginContext().orderList(self);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void cancelGPSDialog() {
        // Does nothing when the GPS prompt was never created, for example when GPS was already on.
        if (dialog != null)
            dialog.cancel();
    }


    @Override
    protected void handlerPassMsg(int target, Object obj) {
        // Message 1 treats the driver as logged in and re-runs the whole verification chain; other
        // targets are ignored.
        switch (target) {
            case 1:// 刷新首页
                LoginContext.getsLoginContext().setmState(new LoginedState());
                checkTaxiState();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // The listening view exists only for an approved driver, so its listener is paused in
        // onPause and resumed in onResume only in that case.
        if (mListeningOrder != null) {//当前是接单状态
            mListeningOrder.setListener(false);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (mListeningOrder != null) {//当前是接单状态
            mListeningOrder.setListener(true);
        }
    }

    @Override
    protected void onDestroy() {

        // self is cleared first, then the session closed and the observers removed, so no later
        // event-bus callback reaches this instance; the listening view is stopped before
        // super.onDestroy.
        self = null;
        if (session != null)
            session.close();
        deleteObservers();
        if (mListeningOrder != null) {
            mListeningOrder.setProgress(true);
            mListeningOrder.stopOrdering();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        if (drawer.isDrawerOpen(GravityCompat.START)) {// 侧滑栏是否打开
            drawer.closeDrawer(GravityCompat.START);// 将其关闭
        } else {
            // A second press within 2000 ms exits. Example: presses at 10000 and 11500 differ by
            // 1500, so the app exits; a press at 13000 after one at 10000 differs by 3000, so it
            // shows the toast again and becomes the new first press.
            long secondTime = System.currentTimeMillis();

            if (secondTime - firstTime > 2000) {
                ToastUtil.show(this, "再按一次退出程序");
                firstTime = secondTime;
            } else {
                /**
                 * 保存所有上线时长
                 */
                LocalPreference.getInstance(self).setLong("totalSecond", MainService.totalSecond);
                Util.exitClient(self);
            }
        }
    }
}
