/*
 * The driver's home screen shows the pending-order list, a start/stop button with an animated
 * progress ring, an online-time clock and a banner for the registration and review state. On each
 * resume it reloads the avatar and sends a TCP request for the taxi's work and review states, then
 * sets the button, the banner and the list from the reply. The list adapter posts order actions as
 * messages to the main-thread handler, which opens the order detail screen or runs the accept flow
 * against the booking store. Event-bus observers are registered in onCreate and removed in
 * onDestroy, and they feed the clock and review-state changes. The static fields self,
 * orderAdapter, myhandler and isAppRunning expose this instance to other classes.
 */
package cn.com.valmevo.qcxtaxisj;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.activity.CompleteUsersInfoActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.bean.TongZhiBean;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.custom.AlertDialog;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.dialog.MyDialog;
import cn.com.valmevo.qcxtaxisj.dialog.ReceiveOrderSure;
import cn.com.valmevo.qcxtaxisj.dialog.activity.Dialog;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.order.Adapter.OrderListAdapter;
import cn.com.valmevo.qcxtaxisj.order.activity.NewOrderDetail;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.three.activity.OrderHistory;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.BookAlarmUtil;
import cn.com.valmevo.qcxtaxisj.util.LocalPreference;
import cn.com.valmevo.qcxtaxisj.util.LocationUtil;
import cn.com.valmevo.qcxtaxisj.util.LoginUtil;
import cn.com.valmevo.qcxtaxisj.util.SysDeug;
import cn.com.valmevo.qcxtaxisj.util.TaxiImageLoader;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;
import cn.com.valmevo.qcxtaxisj.widget.CommonDialog;
import cn.com.valmevo.qcxtaxisj.widget.FreshDownloadView;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 *
 */
public class DriverHomePageActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Tag for the Log line that records the start/stop reply.
     */
    private static final String TAG = DriverHomePageActivity.class
            .getSimpleName();

    /**
     * Key-value store holding the token, the taxi's id, name, phone, company, number, avatar and
     * the gps_no choice; created in onCreate and closed in onDestroy.
     */
    private SessionAdapter session;
    /**
     * Copied from the session in onCreate only when a token is stored, so it stays null otherwise.
     */
    private String token;

    private ListView listview;
    /**
     * Set in onCreate and cleared in onDestroy; it serves as the Context for intents, the adapter
     * and preferences, so any read after onDestroy gets null.
     */
    public static DriverHomePageActivity self = null;
    private MenuFragment menu;// 菜单
    private TextView mCancelTxt;

    /**
     * Static alias of handler, assigned in onCreate so that the static getData can post to the
     * main thread; it is null until the first onCreate.
     */
    private static Handler myhandler = null;

    private Button shouche;// 收车

    private ImageView mMeideImageView;

    private AlertDialog confirm;
    private HeadView mHeadView;

    /**
     * Built in initList over TaxiApp.pendingList; each path that replaces or clears that list
     * passes it to onRefreshData and then calls notifyDataSetChanged.
     */
    public static OrderListAdapter orderAdapter;

    /**
     * Work state as the server reports it in isWork: 1 means taking orders and 2 means stopped. It
     * starts at 2, so a tap before the server replies asks to start.
     */
    private int tag = 2;// 登录时上下车
    /**
     * Review state from the server, read by chanageText: 0 enables the button, 1 or 2 shows the
     * under-review banner and 3 shows the review-failed banner.
     */
    private int blackState = 1;//黑名单

    private TextView hour;
    private TextView minute;
    private TextView second;
    /**
     * Pads each clock part to two digits, so 5 prints as "05".
     */
    private DecimalFormat percentFormate = new DecimalFormat("00");
    private LinearLayout mLinearlayout_view;
    private RelativeLayout cmlatvLayout;
    private ImageView mIv_imageview;
    private TextView alertView, mCenter_text;

    private final int FLAG_SHOW_OK = 10;
    private final int FLAG_SHOW_ERROR = 11;

    /**
     * Created lazily by executeOrdering; stopOrdering cancels it and sets it to null, so the next
     * start builds a fresh Timer.
     */
    private Timer mTimer;

    private FreshDownloadView order_do;

    /**
     * Gates the spoken start/stop prompt in changeState. The button sets it to true before each
     * request, and only a posted prompt sets it back to false, so a tap or the first state load
     * speaks but later refreshes stay silent.
     */
    private boolean isPlay = true;

    /**
     * Public flag that other classes can read; onCreate sets it to true.
     */
    public static boolean isAppRunning = false;

    /**
     * Holds the last notice handled by stateEventserver.
     */
    private TongZhiBean tzbean = new TongZhiBean();
    /**
     * Set to true by the first notice with state 0 or 3 and never cleared here, so
     * stateEventserver acts on at most one such notice for the life of this instance.
     */
    private boolean IsState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        session = new SessionAdapter(DriverHomePageActivity.this);
        if (session.get("_token") != null)
            token = session.get("_token");
        // The layout must be set before initheadview, initMenu and initList look up views.
        // initheadview must also come before initMenu, which attaches its listener to
        // mMeideImageView.
        setContentView(R.layout.activity_driverhomepage);
        isAppRunning = true;
        // 默认使用多媒体流类型调整音量
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The static alias lets getData, which has no instance, post its -3 refresh message to
        // this activity's handler.
        myhandler = handler;
        initheadview();// 初始化头部控件
        initMenu();// 初始化侧滑菜单
        addObservers();
        // Runs after the session exists, because checkGps reads gps_no from it.
        checkGps();
        // This observer is registered here rather than in addObservers; deleteObservers removes it
        // together with the other three.
        EventBus.getInstance().addObserver("book_isstate_change_ui",
                stateEventserver);
        checkVerson();

        // The views found here are first used by getTaxiState, which onResume calls after onCreate
        // returns.
        initList();
    }

    /**
     * Binds the list, banner, clock and button views, creates the adapter, hands it the banner
     * views and wires the start/stop button.
     */
    private void initList() {
        mLinearlayout_view = (LinearLayout) findViewById(R.id.linearlayout_view);
        cmlatvLayout = (RelativeLayout) findViewById(R.id.cmlatvLayout);
        mIv_imageview = (ImageView) findViewById(R.id.iv_imageview);
        mCenter_text = (TextView) findViewById(R.id.center_text);
        alertView = (TextView) findViewById(R.id.center_alert);
        order_do = (FreshDownloadView) findViewById(R.id.order_do);
        listview = (ListView) findViewById(R.id.listview);
        hour = (TextView) findViewById(R.id.hour);
        minute = (TextView) findViewById(R.id.minute);
        second = (TextView) findViewById(R.id.second);
        shouche = (Button) findViewById(R.id.shouche);

        // Passing handler lets the adapter's item actions (what -1, -4 and 0) come back to this
        // activity as messages.
        orderAdapter = new OrderListAdapter(self, TaxiApp.pendingList,
                handler, listview);

        orderAdapter.setAlertView(mLinearlayout_view, cmlatvLayout,
                mIv_imageview, alertView);
        listview.setAdapter(orderAdapter);

        // 上下班
        order_do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Re-arms the voice prompt so that this tap's result is spoken.
                    isPlay = true;
                    // Any tag other than 1, including the initial 2, sends a request for 1
                    // (start); a tag of 1 sends a request for 2 (stop). onClick applies the same
                    // rule to the shouche button.
                    if (tag == 1) {
                        doAction(2);
                    } else {
                        doAction(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 初始化状态
     */
    @SuppressLint("ResourceAsColor")
    private void getTaxiState() throws JSONException {
        // Picks one of three cases. With no driver id, the banner invites registration and links
        // to LoginActivity. With an id but an empty or null _TAXI_NAME, it prompts the driver to
        // complete the profile. Otherwise it asks the server for the work state. In the first two
        // cases the button is disabled and no request is sent.
        if (TaxiState.Driver.id == null) {
            order_do.setEnabled(false);
            if (alertView != null) {
                mLinearlayout_view.setVisibility(View.VISIBLE);
            }
            cmlatvLayout.setVisibility(View.GONE);
            mIv_imageview.setBackgroundResource(R.mipmap.image_icon3);
            alertView.setTextColor(getResources().getColor(R.color.register_text));
            alertView.setText("快注册吧");
            alertView.setEnabled(true);
            // Tapping the registration banner opens the login screen.
            alertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(DriverHomePageActivity.this,
                            LoginActivity.class);
                    DriverHomePageActivity.this.startActivity(intent);
                }
            });
            mCenter_text.setVisibility(View.GONE);
        } else {
            // TextUtils.isEmpty is also true for null, so a missing name is treated the same as an
            // empty one.
            String name = session.get("_TAXI_NAME");
            if (TextUtils.isEmpty(name)) {
                order_do.setEnabled(false);
                mLinearlayout_view.setVisibility(View.VISIBLE);
                cmlatvLayout.setVisibility(View.GONE);
                mIv_imageview.setBackgroundResource(R.mipmap.image_icon7);
                alertView.setTextColor(getResources().getColor(
                        R.color.view_text));
                alertView.setEnabled(false);
                alertView.setText("还差一步就可以赚钱了");
                mCenter_text.setText("快完善信息吧！！");
                mCenter_text.setTextColor(getResources().getColor(
                        R.color.register_text));
                mCenter_text.setVisibility(View.VISIBLE);
                // The prompt text opens CompleteUsersInfoActivity; when the driver returns,
                // onResume calls getTaxiState again and re-checks the name.
                mCenter_text.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(self,
                                CompleteUsersInfoActivity.class);
                        DriverHomePageActivity.this.startActivity(intent);
                    }
                });

            } else {
                JSONObject jo = new JSONObject();

                jo.put("action", "receivedAction");
                jo.put("method", "getTaxiIsWork");
                jo.put("taxiId", TaxiState.Driver.id);

                // The reply must carry integer isWork and blackState. A missing key throws inside
                // the try, so the steps after the failed read are skipped and fields set before it
                // keep their new values. For example, {"isWork":2,"blackState":0} sets tag to 2,
                // clears the pending list, stops the ring, speaks the stop prompt if isPlay is set
                // and enables the button.
                XTCPUtil.send(jo, new XTCPUtil.SimpleTcpCallback() {

                    @Override
                    public void onSuc(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            tag = object.getInt("isWork");
                            blackState = object.getInt("blackState");
                            TaxiState.Driver.state = tag;
                            TaxiState.Driver.blackState = blackState;
                            // When the server reports stopped, any cached pending orders are
                            // dropped from both the app list and the adapter.
                            if (tag == 2) {
                                TaxiApp.clear();
                                orderAdapter.onRefreshData(TaxiApp.pendingList);
                                orderAdapter.notifyDataSetChanged();
                            }
                            changeState();
                            chanageText();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SysDeug.logD("出车tag - > " + result);
                    }
                });

            }
        }
    }

    /**
     * Tag 1 starts the progress ring and tag 2 stops it; any other value does nothing. new
     * Handler() binds to the calling thread's Looper, so this method must run on a thread that has
     * one. The prompt is posted one second later.
     */
    private void changeState() {
        if (tag == 1) {
            executeOrdering();
            if (true == this.isPlay) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DriverHomePageActivity.this.isPlay = false;
                        TaxiApp.getPlayer().playVoice("开始接单");
                    }
                }, 1000);
            }
        } else if (tag == 2) {
            stopOrdering();
            if (true == this.isPlay) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DriverHomePageActivity.this.isPlay = false;

                        TaxiApp.getPlayer().playVoice("停止接单");
                    }
                }, 1000);
            }
        }
    }

    /**
     * Maps blackState to the button and banner. Values 1, 2 and 3 clear the pending list and
     * disable the button, with 3 showing the failure text. Value 0 enables the button and lets the
     * adapter update its alert views. Any other value leaves the screen as it is.
     */
    private void chanageText() {
        if (blackState == 1 || blackState == 2) {
            TaxiApp.clear();
            orderAdapter.onRefreshData(TaxiApp.pendingList);
            orderAdapter.notifyDataSetChanged();
            order_do.setEnabled(false);
            mLinearlayout_view.setVisibility(View.VISIBLE);
            cmlatvLayout.setVisibility(View.GONE);
            mIv_imageview.setBackgroundResource(R.mipmap.image_icon2);
            alertView.setTextColor(getResources().getColor(R.color.view_text));
            alertView.setText("请等待1-2个工作日，审核中...");
            mCenter_text.setVisibility(View.GONE);
        } else if (blackState == 0) {
            order_do.setEnabled(true);
            orderAdapter.notifyAlert();
        } else if (blackState == 3) {
            TaxiApp.clear();
            orderAdapter.onRefreshData(TaxiApp.pendingList);
            orderAdapter.notifyDataSetChanged();
            order_do.setEnabled(false);

            mLinearlayout_view.setVisibility(View.VISIBLE);
            cmlatvLayout.setVisibility(View.GONE);
            mIv_imageview.setBackgroundResource(R.mipmap.image_icon2);
            alertView.setTextColor(getResources().getColor(R.color.view_text));
            alertView.setText("审核失败了，重新填写资料吧！");
            mCenter_text.setVisibility(View.GONE);

        }
    }

    /**
     * 出车/收车功能
     *
     * @throws Exception
     */

    private void doAction(final int tag) throws Exception {

        // The tag parameter shadows the field: it is the state being requested, and it reaches the
        // field only if the server accepts it.
        JSONObject param = new JSONObject();
        param.put("action", "receivedAction");
        param.put("method", "outIn");
        param.put("taxiId", TaxiState.Driver.id);
        param.put("isWork", tag);

        SysDeug.logD("出车/收车 - req" + param);

        // The loading dialog opened here is closed in onComplete.
        showLoadingDialog("请求中...");
        XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
            @Override
            public void onSuc(String result) {

                Log.i(TAG, "出车/收车 ->" + result);

                // The code starts at -1, so a reply that cannot be parsed or lacks error counts as
                // failure and shows the retry toast.
                int error = -1;
                try {
                    error = new JSONObject(result).getInt("error");
                } catch (Exception e) {

                }

                if (error == 0) {

                    // The field and TaxiState.Driver.state change only after the server confirms,
                    // so after a failed request the next tap repeats the same request.
                    DriverHomePageActivity.this.tag = tag;
                    TaxiState.Driver.state = tag;
                    changeState();
                    // Stopping also drops the cached pending orders, matching what getTaxiState
                    // does when isWork is 2.
                    if (tag == 2) {
                        TaxiApp.clear();
                        orderAdapter.onRefreshData(TaxiApp.pendingList);
                        orderAdapter.notifyDataSetChanged();
                    }
                    orderAdapter.notifyDataSetChanged();
                } else {
                    showMsg("操作失败，请重试");
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                DriverHomePageActivity.this.cancelLoadingDialog();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Uses the same toggle rule as the order_do listener.
        switch (v.getId()) {
            case R.id.shouche:
                try {
                    if (tag == 1) {
                        doAction(2);
                    } else {
                        doAction(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * 初始化侧滑目录
     */
    private void initMenu() {
        // The menu is built over the viewgroup layout; tapping the avatar image toggles it open or
        // closed.
        menu = new MenuFragment(this,
                (ViewGroup) findViewById(R.id.viewgroup));
        // 点击侧滑菜单
        mMeideImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.toggle();
            }
        });
    }

    /**
     * 处理刷单
     *
     * @param order
     * @param data
     */
    private void doReceive(final BookBean order, final Bundle data) {
        // ReceiveOrderSure asks the driver to confirm. On confirm, the driver details are read
        // from the session and handleBook is called with the order id, the value 1, the current
        // coordinates, the book type and the token. Cancel does nothing.
        ReceiveOrderSure.doHandle(this, order, new ReceiveOrderSure.SureListener() {

            @Override
            public void onSure() {
                showLoadingDialog("正在提交接单数据，请稍后...");
                Long orderId = data.getLong("orderId");
                // Long.parseLong throws NumberFormatException when _TAXI_ID is null or not
                // numeric, and then handleBook is never called.
                Long replyerId = Long
                        .parseLong(session
                                .get("_TAXI_ID"));
                String replyerPhone = session.get("_TAXI_PHONE");

                String replyerCompany = session
                        .get("_TAXI_COMPANY");

                String replyerName = session.get("_TAXI_NAME");
                String replyerNumber = session
                        .get("_TAXI_NUMBER");
                String token = session.get("_token");
                TaxiApp.bds.handleBook(replyerId, orderId, replyerPhone, 1,
                        replyerCompany, replyerName, replyerNumber,
                        TaxiApp.self.lng, TaxiApp.self.lat,
                        order.getBookType(), token,
                        new LoadCallback<Integer>() {
                            // Keeps the code delivered to handle. If handle never runs it stays
                            // -1, which falls to the default branch in complete.
                            int isSuccess = -1;

                            @Override
                            public void handle(Integer param) {
                                isSuccess = param;
                                // Code 501 goes to Util.validationFail with the vFails string, and
                                // the code is still kept for complete.
                                if (501 == param) {
                                    Util.validationFail(self, getResources().getString(R.string.vFails));
                                }
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void error(Throwable e) {
                                // An ETException with code 3 is always spoken. Other ETException
                                // codes are always shown as a toast and spoken only when TTS is
                                // on. Any other error triggers a reload of the active book list.
                                if (e instanceof ETException) {
                                    if (((ETException) e).errorCode == 3) {
                                        TaxiApp.getPlayer().playVoice(
                                                "接单失败" + e.getMessage());
                                    } else {
                                        String msg = e.getMessage();
                                        if (TaxiApp.isVoiceTTSPlayer) {
                                            TaxiApp.getPlayer().playVoice(
                                                    "接单失败" + msg);
                                        }

                                        ToastUtil.show(TaxiApp.getInstance(),
                                                "接单失败" + msg);
                                    }
                                } else {
                                    TaxiApp.bds.getActiveBookList(
                                            TaxiState.Driver.id,
                                            new LoadCallback<Result<List<BookBean>>>() {
                                                @Override
                                                public void handle(
                                                        Result<List<BookBean>> param) {
                                                }
                                            });
                                }
                            }

                            @Override
                            public void complete() {
                                // Listeners of book_state_change_UI are notified first, then the
                                // dialog closes, then the code is mapped. 0 runs receiveSuc; 1, 2,
                                // 6 and 7 report that another driver took the order; 3 and 4
                                // report a passenger cancel; 20, 18 and 19 give their own
                                // messages; any other code shows nothing.
                                EventBus.getInstance().notifyObservers(
                                        "book_state_change_UI");
                                try {
                                    cancelLoadingDialog();
                                    switch (isSuccess) {
                                        case 0:
                                            receiveSuc(order, data);
                                            break;

                                        case 1:
                                        case 6:
                                        case 2:
                                        case 7:
                                            alertAndAudio("已被其他司机抢单。");
                                            break;
                                        case 3:
                                        case 4:
                                            alertAndAudio("订单已被乘客取消。");
                                            break;
                                        case 20:
                                            alertAndAudio("你有正在执行的订单，不能接即时单。");
                                            break;

                                        case 18:
                                            alertAndAudio("司机不存在");
                                            break;
                                        case 19:
                                            alertAndAudio("您还未通过审核,暂时不能接单");
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Broadcasts the book state-change action so that receivers can refresh, shows msg as a toast
     * and speaks it when TTS is on.
     */
    public void alertAndAudio(String msg) {
        sendBroadcast(new Intent("cn.com.valmevo.qcxtaxisj.book.state_change"));
        ToastUtil.show(DriverHomePageActivity.this, msg);
        if (TaxiApp.isVoiceTTSPlayer) {
            TaxiApp.getPlayer().playVoice(msg);
        }
    }

    /**
     * 接单成功
     *
     * @param order
     * @param data
     */
    private void receiveSuc(final BookBean order, Bundle data) {
        // Confirms the accepted order, sets reminder alarms, marks the order highlighted, reloads
        // the list and opens the detail screen.
        ToastUtil.show(TaxiApp.getInstance(), "接单成功，请尽快与乘客联系");
        if (TaxiApp.isVoiceTTSPlayer) {
            TaxiApp.getPlayer().playVoice("接单成功，请尽快与乘客联系");
        }
        Long orderid = data.getLong("orderId");
        // Alarms are set only when the booking store already has the order among handled books.
        BookBean book = TaxiApp.bds.getHandledBookById(orderid);
        if (book != null) {
            int after30;
            int before30;
            // Both values are in milliseconds: after30 is 25 minutes and before30 is 30 minutes.
            // For a use time of 10:00, the 9:30 alarm is set only if 9:30 is still in the future,
            // and the 10:25 alarm is always set.
            after30 = 1000 * 60 * 25;
            before30 = 1000 * 60 * 30;
            long time_before30 = book.getUseTime().getTime() - before30;
            long time_after30 = book.getUseTime().getTime() + after30;
            if (time_before30 > new Date().getTime()) {
                BookAlarmUtil.set(TaxiApp.getInstance(), true, time_before30,
                        book.getId());
            }
            BookAlarmUtil.set(TaxiApp.getInstance(), true, time_after30,
                    book.getId());
        }
        TaxiApp.bds.makeBookHighLight(orderid, true);
        // Reloads the whole pending list so that the highlighted order appears in the adapter.
        TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();

        orderAdapter.onRefreshData(TaxiApp.pendingList);
        orderAdapter.notifyDataSetChanged();
        sendBroadcast(new Intent("cn.com.valmevo.qcxtaxisj.book.state_change"));
        Intent intent = new Intent(self, NewOrderDetail.class);

        // bookNum becomes the call number; a null or non-numeric value falls back to 0.
        try {
            order.setCall_number(Integer.parseInt(order.getBookNum()));
        } catch (Exception e) {
            order.setCall_number(0);
        }
        // The detail screen receives the order with state 5, price 0 and distance and duration
        // "0".
        order.setBookState(5);
        order.setPrice(0);
        order.setForecastDistance("0");
        order.setTimeLong("0");
        intent.putExtra("order", order);
        startActivity(intent);
    }

    /**
     * 桌面抢单
     */
    public static class ListReceiver extends BroadcastReceiver {
        int ployType = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the menu, closes the session, clears self, removes all four event-bus observers
        // and stops the ring timer.
        if (menu != null) {
            menu.onDestroy();
        }
        if (session != null) {
            session.close();
        }
        self = null;
        deleteObservers();
		stopOrdering();

        super.onDestroy();
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long firstTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a Dialog activity is showing, a key-up of code 3 (KeyEvent.KEYCODE_HOME) finishes
        // that activity and returns false, and other keys pass through. Otherwise only a back
        // key-up is handled here.
        if (Dialog.context != null) {
            if (event.getKeyCode() == 3 && event.getAction() == KeyEvent.ACTION_UP) {
                try {
                    if (Dialog.context != null) {
                        Dialog.context.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        } else {
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // If the menu does not consume back (onBack returns true), the double-press rule
                // applies. For example, a press at t shows the hint, a press at t+1.5 s finishes
                // the activity and a press at t+2.5 s shows the hint again. Back is consumed while
                // the menu handles it.
                if (menu.onBack()) {
                    long secondTime = System.currentTimeMillis();
                    if (secondTime - firstTime > 2000) {
                        ToastUtil.show(this, "再按一次退出程序");
                        firstTime = secondTime;
                        // Saves MainService.totalSecond under totalSecond on each hint press.
                        LocalPreference.getInstance(self).setLong("totalSecond", MainService.totalSecond);
                        return true;
                    } else // 完全退出应用
                    {
                        finish();
                    }
                } else {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void showMsg(String msg) {
        ToastUtil.show(getApplicationContext(), msg);
    }

    /**
     * 添加观察者模式刷新界面
     */
    private void addObservers() {
        EventBus.getInstance().addObserver("net_change",
                netChangeObserver);
        EventBus.getInstance().addObserver(
                "book_state_change_UI", bookStateChangeObserver);
        EventBus.getInstance().addObserver(
                "taxi_online_time_length",
                onlineTimeLgthObserver);
    }

    private void checkGps() {
        // Shows the dialog only when GPS is off and the driver has not ticked the do-not-ask box;
        // gps_no defaults to "0".
        if (!LocationUtil.isGpgOpened(self) && !"1".equals(session.get("gps_no", "0"))) {
            showGPSDialog();
        }
    }

    private void showGPSDialog() {
        CommonDialog dialog = MyDialog.comfirm(this,
                "信息提示",
                "要获得更佳体验，请执行以下操作:\n打开gps和移动网络定位功能",
                new MyDialog.SureCallback() {
                    @Override
                    public void onClick(int tag, boolean isGpsCheck) {
                        if (tag == LEFT) {
                            session.set("gps_no", isGpsCheck ? "1" : "0");
                            Intent myIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);

                        } else if (tag == RIGHT) {
                            session.set("gps_no", isGpsCheck ? "1" : "0");
                        }
                    }
                }, false, true, false);
        dialog.setLeftTxt("设置");
        dialog.setRightTxt("跳过");
        dialog.show();
    }

    private static List<BookBean> getPendingList() {
        // Returns the pending orders in the store's order by use time.
        return TaxiApp.bds.getPendingListByUseTime();
    }

    private static void getData() {
        // Loads the pending list on a background thread, then posts message -3 with listSize to
        // the main-thread handler, which refreshes the adapter. myhandler must already be set, and
        // any exception stops the load without a message.
        new Thread() {

            public void run() {
                try {
                    TaxiApp.pendingList = getPendingList();

                    Message msg = new Message();
                    msg.what = -3;
                    Bundle bundle = new Bundle();
                    bundle.putString("listSize", ""
                            + TaxiApp.pendingList.size());
                    msg.setData(bundle);
                    myhandler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Runs on the main looper. Message -3 refreshes the list. For -1, a pending order is looked up
     * and opened with request code 1. For -4, a handled order is looked up and opened with request
     * code 4. When the lookup returns null, a toast says the order has expired and the full
     * pending list is reloaded. Message 0 starts the accept flow.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            int wait = msg.what;
            final Bundle data = msg.getData();
            Intent intent = new Intent();
            System.out.println("message ------>" + wait);
            switch (wait) {
                case -3:
                    orderAdapter.onRefreshData(TaxiApp.pendingList);
                    orderAdapter.notifyDataSetChanged();
                    break;
                case -1:// 一键抢单
                    Long orderid = data.getLong("orderId");
                    BookBean book1 = TaxiApp.bds.getPendingBookById(orderid);
                    if (book1 != null) {
                        intent = new Intent(DriverHomePageActivity.this,
                                NewOrderDetail.class);
                        intent.putExtra("voice", true);
                        intent.putExtra("order", book1);
                        startActivityForResult(intent, 1);
                    } else {
                        ToastUtil.show(DriverHomePageActivity.this, "该订单已失效！");
                        TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
                        orderAdapter.onRefreshData(TaxiApp.pendingList);
                        orderAdapter.notifyDataSetChanged();
                    }
                    break;
                case -4:// 点击抢单
                    Long id = data.getLong("orderId");
                    BookBean book = TaxiApp.bds.getHandledBookById(id);
                    if (book != null) {
                        intent = new Intent(DriverHomePageActivity.this,
                                NewOrderDetail.class);
                        intent.putExtra("voice", true);
                        intent.putExtra("order", book);
                        startActivityForResult(intent, 4);
                    } else {
                        ToastUtil.show(DriverHomePageActivity.this, "该订单已失效！");
                        TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
                        orderAdapter.onRefreshData(TaxiApp.pendingList);
                        orderAdapter.notifyDataSetChanged();
                    }
                    break;
                case 0:
                    // The book type is only logged; doReceive reads the type from the order
                    // itself.
                    int handleBookType = data.getInt("bookType");
                    Log.d("xyw", "handleBookType-->" + handleBookType);
                    try {
                        // The Bundle must carry the order as a Serializable BookBean; any
                        // exception from the cast or from doReceive is ignored.
                        doReceive((BookBean) data
                                .getSerializable("order"), data);
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

    /**
     * Called from onResume and after a state-0 notice. It shows the stored avatar or the default
     * icon, then re-reads the work and review state.
     */
    private void reFreshData() {
        String avatar = session.get("_AVATAR");
        if (!TextUtils.isEmpty(avatar)) {
            TaxiImageLoader.getInstance(DriverHomePageActivity.this).display(
                    mMeideImageView, avatar);
        } else {
            mMeideImageView.setImageResource(R.mipmap.top_user);
        }
        try {
            getTaxiState();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化头部
     */
    private void initheadview() {
        // Finds the header views; the cancel text opens OrderHistory only when
        // LoginUtil.loginCheck passes.
        mMeideImageView = (ImageView) findViewById(R.id.meideImageView);
        mCancelTxt = (TextView) findViewById(R.id.cancelTxt);
        mCancelTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginUtil.loginCheck(DriverHomePageActivity.this)) {
                    startActivity(new Intent(self, OrderHistory.class));
                }
            }
        });
    }

    private void checkVerson() {
        PackageInfo pi;
        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(), 0);
            // Records action 10007 with "versionCode,versionName", for example "12,1.2.0", then
            // checks for updates by version name with the flag set to false.
            BehaviorUtil.putAction(10007, pi.versionCode + "," + pi.versionName);
            Util.checkUpdate(this, pi.versionName, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes every time the screen comes back, so returns from the login or profile screens
     * re-query the server and redraw the banner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reFreshData();

        if (this.menu != null) {
            this.menu.OnRefresh();
        }
    }

    EventObserver netChangeObserver = new EventObserver() {

        @Override
        public void update(Object data) {

        }
    };

    EventObserver bookStateChangeObserver = new EventObserver() {

        @Override
        public void update(Object data) {
            AsyncUtil.handle(new LoadCallback<Object>() {

                @Override
                public void handle(Object param) {
                    if (orderAdapter != null) {
                    }
                }
            }, data);

        }
    };

    private void deleteObservers() {
        // Removes the four observers added in onCreate and addObservers, using the same event
        // names and instances.
        EventBus.getInstance().deleteObserver("net_change",
                netChangeObserver);
        EventBus.getInstance().deleteObserver(
                "book_state_change_UI", bookStateChangeObserver);
        EventBus.getInstance().deleteObserver(
                "taxi_online_time_length",
                onlineTimeLgthObserver);
        EventBus.getInstance().deleteObserver("book_isstate_change_ui",
                stateEventserver);
    }

    /**
     * Expects a Long holding total seconds. For example, 3725 gives 1 hour, then (3725-3600)/60 =
     * 2 minutes, then 3725-3600-120 = 5 seconds, shown as 01:02:05. A non-Long value throws and is
     * ignored, and hours above 99 print with three digits.
     */
    EventObserver onlineTimeLgthObserver = new EventObserver() {

        @Override
        synchronized public void update(Object data) {
            try {
                long totalSecond = (Long) data;
                int hourNum = (int) totalSecond / (60 * 60);
                int minuteNum = (int) (totalSecond - hourNum * 60 * 60) / 60;
                int secondNum = (int) (totalSecond - hourNum * 60 * 60 - minuteNum * 60);
                hour.setText(percentFormate.format(hourNum));
                minute.setText(percentFormate.format(minuteNum));
                second.setText(percentFormate.format(secondNum));
            } catch (Exception e) {

            }

        }
    };

    // ======================================================================进度条

    private void executeOrdering() {
        // Schedules a task that sends progress values 0 to 100 to mHandler, 30 ms apart, so one
        // sweep takes about 3 seconds. Timer runs its tasks on one thread with fixed delay, so the
        // next sweep starts about 3 ms after the previous one ends, until stopOrdering cancels the
        // timer.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        mTimer.schedule(new TimerTask() {
            @Override
            synchronized public void run() {
                for (int i = 0; i <= 100; i++) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = Message.obtain();
                    message.obj = i;
                    mHandler.sendMessage(message);
                }
            }
        }, 0, 3);
    }

    private void stopOrdering() {
        // Cancelling the timer ends future sweeps, and reset returns the ring to its start.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        order_do.reset();
    }

    /**
     * Created without a Looper, so it binds to the thread that builds the activity. It reads
     * msg.obj as the Integer progress that executeOrdering sends.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int progress = ((Integer) msg.obj).intValue();
            order_do.upDateProgress(progress);
            switch (msg.what) {
                case FLAG_SHOW_OK:

                    break;
                case FLAG_SHOW_ERROR:

                    break;
            }
        }
    };
	/**
	 * Acts on book_isstate_change_ui notices, whose data must be a TongZhiBean. State 0 sets tag
	 * and the driver state to 1, re-queries the server and lets the adapter update its alert.
	 * State 3 clears the list, disables the button and shows the review-failed banner. Because
	 * IsState becomes true, only the first such notice takes effect.
	 */
	EventObserver stateEventserver = new EventObserver() {
		@Override
		public void update(Object data) {
			AsyncUtil.handle(new LoadCallback<Object>() {

				@Override
				public void handle(Object param) {
					tzbean = (TongZhiBean) param;
					int state = tzbean.getTongzhiStaye();
					if (state == 0 && IsState == false) {
						try {
							IsState = true;
							tag = 1;
							TaxiState.Driver.state = tag;
							reFreshData();
							orderAdapter.notifyAlert();

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (state == 3 && IsState == false) {
						IsState = true;
						TaxiApp.clear();
						orderAdapter.onRefreshData(TaxiApp.pendingList);
						orderAdapter.notifyDataSetChanged();
						order_do.setEnabled(false);
						mLinearlayout_view.setVisibility(View.VISIBLE);
						cmlatvLayout.setVisibility(View.GONE);
						mIv_imageview.setBackgroundResource(R.mipmap.image_icon2);
						alertView.setTextColor(getResources().getColor(R.color.view_text));
						alertView.setText("审核失败了，重新填写资料吧！");
						mCenter_text.setVisibility(View.GONE);
					}

				}
			}, data);
		}
	};

}
