/*
 * Runs the driver's home screen: it builds the toolbar, drawer and status panels, registers four
 * EventBus observers, and then, for a logged-in driver with a saved name, chains TCP requests
 * (verifyToken, then getTaxiIsWork) whose blackState picks a review-pending, rejected or working
 * layout. The field tag and TaxiState.Driver.state hold the duty state (1 on, 2 off), changed
 * through the outIn request in doAction. changeState reskins the round button, switches the online
 * timer with "taxi_online_time_length_switch" events, and starts or stops a Timer that animates
 * button progress through mHandler. isListener, set in onResume and onPause, gates the timer text
 * and progress updates. onDestroy removes the observers and stops the Timer.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.AppSetActivity;
import cn.com.valmevo.qcxtaxisj.LoginActivity;
import cn.com.valmevo.qcxtaxisj.MyQainBaoActivity;
import cn.com.valmevo.qcxtaxisj.PingJiaActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.TongZhiBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.dialog.MyDialog;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.order.Adapter.OrderListAdapter;
import cn.com.valmevo.qcxtaxisj.service.LocationService;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BaiDuNaviUtil;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.CheckOrderUtils;
import cn.com.valmevo.qcxtaxisj.util.LocalPreference;
import cn.com.valmevo.qcxtaxisj.util.LocationUtil;
import cn.com.valmevo.qcxtaxisj.util.LoginUtil;
import cn.com.valmevo.qcxtaxisj.util.ShareUtils;
import cn.com.valmevo.qcxtaxisj.util.SysDeug;
import cn.com.valmevo.qcxtaxisj.util.TaxiImageLoader;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;
import cn.com.valmevo.qcxtaxisj.widget.CommonDialog;
import cn.com.valmevo.qcxtaxisj.widget.FreshDownloadView;

import com.squareup.picasso.Picasso;
import com.xc.lib.view.CircleImageView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverHomeActivity extends BaseHomeActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    public static OrderListAdapter orderAdapter;
    private static final String TAG = DriverHomeActivity.class.getSimpleName();
    /**
     * Set to the newest instance in initView and used as the Context inside network and dialog
     * callbacks.
     */
    public static DriverHomeActivity self;
    public static boolean isAppRunning = false;
    private FreshDownloadView order_do;
    private CommonDialog dialog;
    private ImageView mIv_imageview;
    private TextView mTitle,tv_name,tv_phone;
    private View view;
    /**
     * Duty state from the server: 1 means listening for orders and 2 means off duty. The default
     * of 2 makes the first button tap send doAction(1).
     */
    private int tag = 2;
    /**
     * Review state from getTaxiIsWork. chanageText shows the working layout for 0, the
     * waiting-for-review panel for 1 or 2, and the rejected panel for 3. The default is 1 until
     * the server answers.
     */
    private int blackState = 1;
    private Button carryPassger, executing;
    private TextView alertMsg, alertView;
    private TextView hour, minute, second;
    private Timer mTimer;
    private CircleImageView mMeideImageView,toobar_head;
    private LocationService mLocService;
    private String token;
    /**
     * Pads clock parts to two digits, so 5 prints as "05" and 42 as "42".
     */
    private DecimalFormat percentFormate = new DecimalFormat("00");
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private TextView mCenter_text;
    private RelativeLayout content_main,registerView,personInfoView,loginView;
    /**
     * isPlay starts true, so the first switch to on-duty, even the automatic one, plays the start
     * voice once. isOutPay is only set by a button tap, so the stop voice plays only after the
     * driver asks to go off duty.
     */
    private boolean isPlay = true;
    private boolean isOutPay = false;
    private TongZhiBean tzbean = new TongZhiBean();
    /**
     * Set by the first state-0 or state-3 notification in stateEventserver. Later notifications of
     * either kind are then ignored.
     */
    private boolean IsState = false;
    /**
     * Time of the last back press that showed the exit toast, used for the two-second double-press
     * exit.
     */
    private long firstTime = 0;
    /**
     * True only between onResume and onPause. While false, the clock text and button progress are
     * not updated.
     */
    private boolean isListener = false;
    /**
     * Stop flag read by the Timer task between steps. Setting it true makes the running sweep end
     * and stopOrdering run.
     */
    private boolean isProgress = false;
    /**
     * Parsed with Long.valueOf, which throws NumberFormatException if the stored "_TAXI_ID" text
     * is not numeric.
     */
    private long taxtid = 0;

    /**
     * Builds the layout, registers the observers and starts the login and state checks. The
     * returned view starts in the loading state, with registerView shown, until carsStateReq
     * answers.
     */
    @Override
    protected View initView() {
        self = this;
        isAppRunning = true;
        if (session.get("_TAXI_ID") != null) {
            taxtid = Long.valueOf(session.get("_TAXI_ID"));
        }
        if (session.get("_token") != null) {
            token = session.get("_token");
        }
        // Runs on its own pool thread, so the version report and update check do not block layout
        // building.
        checkVerson();
        // Makes the volume keys adjust the music stream, which the voice prompts played through
        // TaxiApp's player are assumed to use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //注册观察者
        EventBus.getInstance().addObserver("net_change", netChangeObserver);
        // Each observer is registered with the same instance that deleteObservers later removes. A
        // new instance would leave the old one registered.
        EventBus.getInstance().addObserver("book_state_change_UI", bookStateChangeObserver);
        EventBus.getInstance().addObserver("taxi_online_time_length", onlineTimeLgthObserver);
        EventBus.getInstance().addObserver("book_isstate_change_ui", stateEventserver);
        view = getLayoutInflater().inflate(R.layout.activity_main, null);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);// 设置默认返回按钮不显示
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("黔出行");
        drawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is synced but its indicator is turned off. The drawer opens from the
        // toobar_head avatar click instead.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        NavigationView navigationView = (NavigationView) view.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View navHeaderView = navigationView.getHeaderView(0);
        ColorStateList csl = (ColorStateList) getBaseContext().getResources().getColorStateList(R.color.menu_color);
        navigationView.setItemTextColor(csl);
        //侧边栏元素找到
        mMeideImageView = (CircleImageView) findView(R.id.imageView_head, navHeaderView);
        tv_name = (TextView) findView(R.id.tv_name, navHeaderView);
        tv_phone = (TextView) findView(R.id.tv_phone, navHeaderView);
        toobar_head = (CircleImageView)findView(R.id.toobar_head,view);
        content_main = (RelativeLayout)findView(R.id.content_main,view);
        registerView = (RelativeLayout)findView(R.id.registerView,view);
        personInfoView = (RelativeLayout)findView(R.id.personInfoView,navHeaderView);
        loginView = (RelativeLayout)findView(R.id.loginView,navHeaderView);
        hour = (TextView) view.findViewById(R.id.hour);
        minute = (TextView) view.findViewById(R.id.minute);
        second = (TextView) view.findViewById(R.id.second);
        alertView = (TextView) findView(R.id.center_alert,view);
        mCenter_text = (TextView)findView(R.id.center_text,view);
        mIv_imageview = (ImageView) findView(R.id.iv_imageview, view);
        alertMsg = (TextView) findView(R.id.alertMsg,view);
        carryPassger = (Button) findView(R.id.carryPassger,view);
        executing = (Button) findView(R.id.executing,view);
        order_do = (FreshDownloadView) view.findViewById(R.id.order_do);
        // Passes the screen density from the base class so the circular button can size its
        // drawing.
        order_do.setDensity(density);
        //初始化加载
        registerView.setVisibility(View.VISIBLE);
        mIv_imageview.setBackgroundResource(R.mipmap.image_icon5);
        alertView.setText("加载中，请稍后...");
        alertView.setOnClickListener(this);
        mCenter_text.setOnClickListener(this);
        personInfoView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        order_do.setOnClickListener(this);
        toobar_head.setOnClickListener(this);
        carryPassger.setOnClickListener(this);
        executing.setOnClickListener(this);
        // Only initRecourse can throw JSONException here, through getTaxiState and vlidatToken
        // building request JSON.
        try {
            checkGps();
            initLocalInfo();
            initRecourse();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * A logged-in driver starts the state chain and sees the profile header. Otherwise the
     * register prompt is shown, the main content is hidden and the header offers login.
     */
    @Override
    protected void initRecourse() throws JSONException {
        if (LoginUtil.loginCheck(self)){
            getTaxiState();
            loginView.setVisibility(View.GONE);
            personInfoView.setVisibility(View.VISIBLE);
        }else{
            mIv_imageview.setBackgroundResource(R.mipmap.image_icon3);
            alertView.setTextColor(getResources().getColor(R.color.register_text));
            alertView.setText("快注册吧");
            alertView.setEnabled(true);
            registerView.setVisibility(View.VISIBLE);
            content_main.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            personInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The drawer closes on every click. toobar_head then reopens it in its case below.
        drawer.closeDrawer(GravityCompat.START);
        switch (v.getId()){
            case R.id.center_text:
                intent = new Intent(self,CompleteUsersInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.center_alert:
                if (LoginUtil.loginCheck(self)){

                }
                break;
            // The button toggles duty: with tag 1 it asks for 2 (off), otherwise for 1 (on). Both
            // voice flags are set so whichever transition succeeds plays its prompt.
            case R.id.order_do: // 出车
                try {
                    isPlay = true;
                    isOutPay = true;
                    if (tag == 1){
                        doAction(2);
                    }else{
                        doAction(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.toobar_head:
                drawer.openDrawer(GravityCompat.START);
                break;
            case R.id.executing:
                CheckOrderUtils.getCheckOder(self, 1);
                break;
            case R.id.carryPassger:
                openActivity(LineOrderingActivity.class);
                break;
            case R.id.personInfoView:
                openActivity(CompleteUsersInfoActivity.class);
                break;
            case R.id.loginView:
                openActivity(LoginActivity.class);
                break;
        }
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void executeReq() {

    }

    /**
     * Sends outIn with isWork set to the requested state. Only error 0 commits it, to both the
     * field and TaxiState.Driver.state, and then calls changeState. The parameter shadows the
     * field, hence DriverHomeActivity.this.tag.
     */
    private void doAction(int tag) throws Exception {
        // The terminal number is fixed at 1, matching the terminal value sent by vlidatToken.
        int terminalNum = 1;
        JSONObject param = new JSONObject();
        param.put("action","receivedAction");
        param.put("method","outIn");
        param.put("taxiId", TaxiState.Driver.id);
        param.put("isWork", tag);
        param.put("terminal",terminalNum);
        SysDeug.logD("出车/收车 - req" + param);
        // The dialog is dismissed in onComplete below, so it closes whatever the result.
        showLoadingDialog("请求中...");
        XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
            @Override
            public void onSuc(String result) {
                Log.i(TAG, "出车/收车 ->" + result);
                try {
                    int error = new JSONObject(result).getInt("error");
                    if (error == 0) {
                        // For example, a successful request with tag 2 stores 2, clears TaxiApp,
                        // and changeState sets isProgress so the progress sweep stops.
                        DriverHomeActivity.this.tag = tag;
                        TaxiState.Driver.state = tag;
                        if (tag == 2){
                            TaxiApp.clear();
                        }
                        changeState();
                    } else if (error == 501) {
                        cancelGPSDialog();
                        Util.validationFail(self,getResources().getString(R.string.vFails));
                    } else {
                        cancelGPSDialog();
                        ToastUtil.show(self, getResources().getString(R.string.error_net_timeout));
                    }
                } catch (Exception e) {
                    Util.validationFail(self,getResources().getString(R.string.vFails));
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                DriverHomeActivity.this.cancelLoadingDialog();
            }
        });
    }



    /**
     * 初始化获取TAXI状态
     */
    private void getTaxiState() throws JSONException {
        // A blank "_TAXI_NAME" means the profile is incomplete. That branch shows the
        // complete-your-info prompt and ends the chain without contacting the server.
        String name = session.get("_TAXI_NAME");
        Log.i(TAG, "name->" + name);
        if (TextUtils.isEmpty(name)){
            content_main.setVisibility(View.GONE);
            mIv_imageview.setBackgroundResource(R.mipmap.image_icon7);
            alertView.setTextColor(getResources().getColor(R.color.white));
            alertView.setEnabled(false);
            alertView.setText("还差一步就可以赚钱了");
            mCenter_text.setText("快完善信息吧！！");
            mCenter_text.setTextColor(getResources().getColor(R.color.register_text));
        }else{
            vlidatToken();
        }
    }

    /**
     * 验证TOKEN
     *
     * @throws JSONException
     */
    private void vlidatToken() throws JSONException {
        //验证账号token情况
        JSONObject obj = new JSONObject();
        // Asks the server to verify the driver's token. The type and terminal values are sent as
        // the integer 1.
        obj.put("action", "userAction");
        obj.put("method", "verifyToken");
        obj.put("id", TaxiState.Driver.id);
        obj.put("type", Integer.parseInt("1"));
        obj.put("terminal", Integer.parseInt("1"));
        XTCPUtil.send(obj, new XTCPUtil.SimpleTcpCallback() {
            @Override
            public void onSuc(String result) {
                Log.i(TAG, "userAction: result received");
                try {
                    JSONObject object = new JSONObject(result);
                    int error = object.getInt("error");
                    if (error == 0) {
                        // The new token goes to both the session store and the application object,
                        // so later requests and restarts read the same value.
                        session.set("_token", object.get("token").toString());
                        token = object.get("token").toString();
                        ((TaxiApp)getApplication()).setToken(token);
                    } else if (error == 501) {
                        Util.validationFail(self,getResources().getString(R.string.vFails));
                        Log.i(TAG, "获取TOKEN失败");
                    } else {
                        Util.validationFail(self,getResources().getString(R.string.vFails));
                    }
                    // Runs after every error code, not only success, so the duty and review state
                    // is still fetched when token verification fails. It is skipped only if
                    // parsing the reply throws.
                    carsStateReq();
                } catch (Exception e) {
                    Util.validationFail(self,getResources().getString(R.string.vFails));
                }
            }
        });
    }

    /**
     * 出车状态
     *
     * @throws JSONException
     */
    private void carsStateReq() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("action", "receivedAction");
        jo.put("method", "getTaxiIsWork");
        jo.put("taxiId", TaxiState.Driver.id);
        XTCPUtil.send(jo, new XTCPUtil.SimpleTcpCallback() {
            @Override
            public void onSuc(String result) {
                try {
                    Log.i(TAG, "getTaxiState->" + result);
                    // Hidden before parsing, so the loading panel goes away even when the request
                    // reports an error. chanageText may show it again for blackState 1, 2 or 3.
                    registerView.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(result);
                    int error = object.getInt("error");
                    if (error == 0) {
                        tag = object.getInt("isWork");
                        blackState = object.getInt("blackState");
                        TaxiState.Driver.state = tag;
                        TaxiState.Driver.blackState = blackState;
                        // Off duty (2) clears TaxiApp state, as doAction does when going off duty.
                        if (tag == 2){
                            TaxiApp.clear();
                        }
                        chanageText();
                    } else if (error == 501) {
                        cancelGPSDialog();
                        Util.validationFail(self,getResources().getString(R.string.vFails));
                    } else {
                        cancelGPSDialog();
                        Util.validationFail(self,getResources().getString(R.string.vFails));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SysDeug.logD("出车tag - > " + result);
            }
        });
    }

    /**
     * dialog is only assigned in showGPSDialog, so it stays null when the GPS prompt was never
     * shown.
     */
    private void cancelGPSDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Applies the current tag to the UI. The button text names the next action ("收车" while on
     * duty, "出车" while off), and the two circle colors are swapped between the states.
     */
    private void changeState() {
        Log.i(TAG,"isOrder->"+TaxiApp.isOrder);
        // Shows the last saved total from onBackPressed before timer events arrive. initOnLineTime
        // ignores it while isListener is false.
        initOnLineTime(LocalPreference.getInstance(self).getLong("totalSecond",0l));
        if (tag == 1) { // 开始接单
            order_do.setCircular_text("收车");
            alertMsg.setText("听单中...");
            order_do.setCircular_color(getResources().getColor(R.color.default_circular_color));
            order_do.setCircular_progress_color(getResources().getColor(R.color.default_circular_progress_color));
            //开启计时服务
            EventBus.getInstance().notifyObservers("taxi_online_time_length_switch",1);
            // Starts the repeating progress sweep, which runs until isProgress is set true.
            executeOrdering();
            if (true == isPlay) {
                isPlay = false;
                TaxiApp.getPlayer().playVoice("开始接单");
            }
        } else if (tag == 2) { // 收车
            order_do.setCircular_text("出车");
            alertMsg.setText("");
            order_do.setCircular_progress_color(getResources().getColor(R.color.default_circular_color));
            order_do.setCircular_color(getResources().getColor(R.color.default_circular_progress_color));
            // Makes a running Timer task stop at its next step, which also resets the button
            // through stopOrdering.
            isProgress = true;
            //关闭计时服务
            EventBus.getInstance().notifyObservers("taxi_online_time_length_switch",-1);
            if (true == isOutPay) {
                isOutPay = false;
                TaxiApp.getPlayer().playVoice("停止接单");
            }
        }
    }


    /**
     * Chooses the layout from blackState. Only 0 shows the working layout and touches duty; 1, 2
     * and 3 also clear TaxiApp and keep the main content hidden. Any other value leaves the UI
     * unchanged.
     */
    private void chanageText() throws Exception {
        if (blackState == 1 || blackState == 2) {
            TaxiApp.clear();
            mIv_imageview.setBackgroundResource(R.mipmap.image_icon2);
            alertView.setTextColor(getResources().getColor(R.color.white));
            alertView.setText("请等待1-2个工作日，审核中...");
            registerView.setVisibility(View.VISIBLE);
            content_main.setVisibility(View.GONE);
            mCenter_text.setVisibility(View.GONE);
        } else if (blackState == 0) {
            order_do.setEnabled(true);
            registerView.setVisibility(View.GONE);
            content_main.setVisibility(View.VISIBLE);
            EventBus.getInstance().notifyObservers("taxi_online_time_length_switch",2);
            // Navigation setup happens only once the account is approved (blackState 0).
            BaiDuNaviUtil.init(this);
            // 未出车则自动出车
            if (TaxiState.Driver.state != 1) {
                doAction(1);
            } else {
                changeState();
            }
        } else if (blackState == 3){
            TaxiApp.clear();
            mIv_imageview.setBackgroundResource(R.mipmap.image_icon2);
            alertView.setTextColor(getResources().getColor(R.color.white));
            alertView.setText("审核失败了，重新填写资料吧！");
            mCenter_text.setVisibility(View.GONE);
            registerView.setVisibility(View.VISIBLE);
            content_main.setVisibility(View.GONE);
        }

    }

    /**
     * 刷新数据
     */
    private void reFreshData() throws JSONException {
        // Reloads the drawer avatar, falling back to the default image when none is saved, and
        // then reruns the whole state chain through getTaxiState.
        String avatar = session.get("_AVATAR");
        Log.i(TAG, "reFreshData->" + avatar);
        if (!TextUtils.isEmpty(avatar)) {
            TaxiImageLoader.getInstance(this).display(mMeideImageView, avatar);
        } else {
            mMeideImageView.setImageResource(R.mipmap.person_default);
        }
        getTaxiState();
    }

    // 服务回调
    EventObserver bookStateChangeObserver = new EventObserver() {
        public void update(final Object data) {
            AsyncUtil.handle(new LoadCallback<Object>() {

                @Override
                public void handle(Object param) {

                }
            }, data);
        }
    };
    /**
     * Any data that is not an Integer becomes 0, which does nothing. -1 reruns the state chain,
     * and 1 sends an off-duty request.
     */
    EventObserver netChangeObserver = new EventObserver() {
        public void update(Object data) {
            int target;
            if (data instanceof Integer) {
                target = (int) data;
            } else {
                target = 0;
            }
            Log.i(TAG, "netChangeObserver->" + target);
            if (-1 == target) {
                try {
                    reFreshData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (1 == target) {
                try {
                    doAction(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    EventObserver stateEventserver = new EventObserver() {
        @Override
        public void update(Object data) {
            AsyncUtil.handle(new LoadCallback<Object>() {

                @Override
                public void handle(Object param) {
                    // The payload must be a TongZhiBean, or the cast throws inside handle. State 0
                    // marks the driver on duty locally and refreshes everything. State 3 disables
                    // the button and shows the rejected text.
                    tzbean = (TongZhiBean) param;
                    int state = tzbean.getTongzhiStaye();
                    Log.i(TAG, "tzbean->" + tzbean.toString());
                    if (state == 0 && !IsState) {
                        try {
                            IsState = true;
                            tag = 1;
                            TaxiState.Driver.state = tag;
                            reFreshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (state == 3 && !IsState) {
                        IsState = true;
                        TaxiApp.clear();
                        order_do.setEnabled(false);
                        mIv_imageview.setBackgroundResource(R.mipmap.image_icon2);
                        alertView.setTextColor(getResources().getColor(R.color.white));
                        alertView.setText("审核失败了，重新填写资料吧！");
                    }
                }
            }, data);
        }
    };

    // 在线时长回调
    EventObserver onlineTimeLgthObserver = new EventObserver() {
        // Expects a Long payload. An Integer, null or other type throws on the cast or unboxing,
        // and the catch drops it without updating the clock.
        public synchronized void update(Object data) {
            try {
                long totalSecond = (long) data;
                initOnLineTime(totalSecond);
            }catch (Exception e){

            }
        }
    };

    /**
     * Splits a second count into clock parts. For example, 3725 gives 1 hour, (3725 − 3600) / 60 =
     * 2 minutes and 3725 − 3600 − 120 = 5 seconds, shown as "01", "02", "05".
     */
    private void initOnLineTime(long totalSecond) {
        int hourNum = (int) totalSecond / 3600;
        int minuteNum = (int) (totalSecond - (hourNum * 60 * 60)) / 60;
        int secondNum = (int) (totalSecond - (hourNum * 60 * 60) - (minuteNum * 60));
        // Skips the update when the views are not bound yet or the activity is paused.
        if (hour != null && minute != null && second != null && true == isListener){
            hour.setText(percentFormate.format(hourNum));
            minute.setText(percentFormate.format(minuteNum));
            second.setText(percentFormate.format(secondNum));
        }
    }

    /**
     * Prompts only when GPS is off and the user has not ticked the checkbox that stores "1" in
     * "gps_no". The stored default is "0".
     */
    private void checkGps() {
        // 检查GPS定位
        if (!LocationUtil.isGpgOpened(self)) {
            if (!"1".equals(session.get("gps_no", "0"))) {
                showGPSDialog();
            }
        }
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            int wait = msg.what;
            System.out.println("message ------>" + wait);
            switch (wait) {
                default:
                    break;
            }

        }
    };

    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity, the
     * main thread. It moves Timer-thread progress values onto the UI. A value that is not an
     * Integer becomes 0, and -1 is sent when a sweep stops.
     */
    private Handler mHandler = new Handler() {
        public synchronized void handleMessage(Message msg) {
            if (true == isListener) {
                int mPoint;
                Object object = msg.obj;
                if (object instanceof Integer) {
                    mPoint = (int) object;
                } else {
                    mPoint = 0;
                }
                order_do.upDateProgress(mPoint);
            }
        }
    };

    /**
     * A one-thread executor runs the task once with no delay. Calling shutdown right after lets
     * that queued task finish and then ends the thread.
     */
    private void checkVerson() {
        ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(1);
        mExecutor.schedule(new Runnable() {
            public void run() {
                try {
                    PackageManager pm = getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                    // Reports the version code and name together as one comma-joined string, for
                    // example "12,1.2.0".
                    BehaviorUtil.putAction(10007, pi.versionCode + "," + pi.versionName);
                    Util.checkUpdate(self, pi.versionName, false);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }, 0, TimeUnit.MILLISECONDS);
        mExecutor.shutdown();
    }

    /**
     * Both buttons save the checkbox as "gps_no" ("1" if ticked), and the left one also opens the
     * system location settings. The dialog is kept in a field so cancelGPSDialog can close it
     * later.
     */
    private void showGPSDialog() {
        dialog = MyDialog.comfirm(this,
                "信息提示",
                "要获得更佳体验，请执行以下操作:\n打开gps和移动网络定位功能",
                new MyDialog.SureCallback() {
                    @Override
                    public void onClick(int tag, boolean isGpsCheck) {
                        if (tag == MyDialog.SureCallback.LEFT) {
                            session.set("gps_no", isGpsCheck ? "1" : "0");
                            Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);
                        } else if (tag == MyDialog.SureCallback.RIGHT) {
                            session.set("gps_no", isGpsCheck ? "1" : "0");
                        }
                    }
                }, false, true, false);
        dialog.setLeftTxt("设置");
        dialog.setRightTxt("跳过");
        dialog.show();
    }

    /**
     * Must list the same four events and instances that initView registered, or the bus keeps
     * references to this activity after it is destroyed.
     */
    private void deleteObservers() {
        EventBus.getInstance().deleteObserver("net_change", netChangeObserver);
        EventBus.getInstance().deleteObserver("book_state_change_UI", bookStateChangeObserver);
        EventBus.getInstance().deleteObserver("taxi_online_time_length", onlineTimeLgthObserver);
        EventBus.getInstance().deleteObserver("book_isstate_change_ui", stateEventserver);
    }

    /**
     * Closes the session, removes the observers, sets isProgress so any running sweep ends, then
     * cancels the Timer and resets the button.
     */
    @Override
    protected void onDestroy() {
        if (session != null){
            session.close();
        }
        deleteObservers();
        isProgress = true;
        stopOrdering();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG,"onPause");
        isListener = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,"onResume");
        isListener = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The my_order item opens order history only for a logged-in driver. It always consumes the
     * event and closes the drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.my_order) {
            if (LoginUtil.loginCheck(self)) {
                startActivity(new Intent(self, MyOrderHistoryActivity.class));
            }
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the drawer header from session values, with defaults when the name or phone is blank.
     */
    private void initLocalInfo() {
        //获取个人名字信息
        String name = session.get("_TAXI_NAME");
        if (TextUtils.isEmpty(name)){
            tv_name.setText("黔出行");
        }else{
            tv_name.setText(""+session.get("_TAXI_NAME"));
        }
        String phone = session.get("_TAXI_PHONE");
        if (TextUtils.isEmpty(phone)){
            tv_phone.setText("");
        }else{
            tv_phone.setText(""+session.get("_TAXI_PHONE"));
        }
        // These run first. The Picasso loads below replace these images when they succeed.
        mMeideImageView.setImageResource(R.mipmap.person_default);
        toobar_head.setImageResource(R.mipmap.top_user);
        //头像
        if (session.get("_AVATAR") != null) {
            String avatar = session.get("_AVATAR");
            Log.i(TAG, "avatar->" + avatar);
            if (!TextUtils.isEmpty(avatar)) {
                Picasso.with(this).load(avatar).placeholder(R.mipmap.person_default).into(mMeideImageView);
                Picasso.with(this).load(avatar).placeholder(R.mipmap.top_user).into(toobar_head);
            }
        }
    }

    /**
     * The cast expects a String. Any other payload type throws ClassCastException, and the message
     * is only logged.
     */
    @Override
    protected void handlerPassMsg(int target, Object obj) {
        String msg = (String) obj;
        Log.i(TAG, "msg->" + msg);
    }

    /**
     * Most items need a login first, while sharing and calling do not. Returning false means
     * NavigationView does not mark the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch (id){
            case R.id.myorder:  //个人订单
                if (LoginUtil.loginCheck(self)){
                    startActivity(new Intent(self, MyOrderHistoryActivity.class));
                }
                break;
            case R.id.user_collection:  //我的钱包
                if (LoginUtil.loginCheck(self)) {
                    startActivity(new Intent(self, MyQainBaoActivity.class));
                }
                break;
            case R.id.cutomeLine: // 我的消息
                if (LoginUtil.loginCheck(self)){
                    startActivity(new Intent(self, cn.com.valmevo.qcxtaxisj.three.activity.Message.class));
                }
                break;
            case R.id.pingjia://评价
                if (LoginUtil.loginCheck(self)) {
                    startActivity(new Intent(self, PingJiaActivity.class));
                }
                break;
            case R.id.shareApp: // 应用推荐
                ShareUtils.showShare(this);
                break;
            case R.id.contact: // 联系我们
                // ACTION_CALL dials immediately, without the dialer screen, and needs the
                // CALL_PHONE permission.
                intent = new Intent("android.intent.action.CALL",Uri.parse("tel:0000-00000000"));
                startActivity(intent);
                break;
            case R.id.feedback: // 设置
                if (LoginUtil.loginCheck(self)) {
                    startActivity(new Intent(self, AppSetActivity.class));
                }
                break;
        }
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Clears the stop flag and schedules a task every 100 ms on a lazily created Timer. Each run
     * steps i from 0 to 100, sleeping 30 ms per step, so a full sweep of the button progress takes
     * about 3 seconds.
     */
    private void executeOrdering() {
        isProgress = false;
        if (mTimer == null) mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public synchronized void run() {
                for (int i = 0; i <= 100; i++) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = Message.obtain();
                    // On stop, stopOrdering is posted to the main thread and checked again there,
                    // -1 is sent so the button stops updating, and the loop ends.
                    if (isProgress) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (isProgress) stopOrdering();
                            }
                        });
                        message.obj = -1;//-1表示停止刷新
                        mHandler.sendMessage(message);
                        break;
                    } else {
                        message.obj = i;
                        mHandler.sendMessage(message);
                    }
                }
            }
        }, 0, 100);
    }

    /**
     * A cancelled Timer cannot take new tasks, so the field is nulled and the next executeOrdering
     * creates a fresh one. The button is then reset to no progress.
     */
    private void stopOrdering() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (order_do != null) {
            order_do.reset();
        }
    }

    /**
     * The first back press closes an open drawer. Otherwise it needs two presses within 2000 ms: a
     * press at 10000 ms shows the toast, and one at 11500 ms (1500 ms later) exits. Since
     * firstTime starts at 0, the first press always shows the toast.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }else {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                ToastUtil.show(this, "再按一次退出程序");
                firstTime = secondTime;
            } else {
                // Saves the running online total so changeState can show it on the next launch.
                LocalPreference.getInstance(self).setLong("totalSecond",MainService.totalSecond);
                finish();// 结束该activity
            }
        }
    }
}
