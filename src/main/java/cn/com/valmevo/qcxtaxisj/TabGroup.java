/*
 * Hosts the driver's main screen: four swipeable pages (two inflated order-list layouts plus the
 * decor views of MeActivity and MoreActivity) under a header, with a tab strip and a sliding
 * cursor image. TabAdapter gets the main-thread handler and posts messages to it, and these drive
 * order actions: confirming a pending order, opening order details and refreshing the pending
 * list. Accepting goes through TaxiApp.bds.handleBook, whose handle, error and complete callbacks
 * decide the toasts, voice prompts, alarms, list reloads and a state-change broadcast. The tab
 * count TextViews and isAppRunning are static, so NumberReceiver can update counts from book
 * broadcasts between onStart and onDestroy. EventBus observers are added in onCreate and removed
 * in onDestroy.
 */
package cn.com.valmevo.qcxtaxisj;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valmevo.qcxtaxisj.adapter.TabAdapter;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.bean.MenuBean;
import cn.com.valmevo.qcxtaxisj.common.Config;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.common.Window;
import cn.com.valmevo.qcxtaxisj.custom.AlertDialog;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.custom.MyViewPager;
import cn.com.valmevo.qcxtaxisj.custom.ProgressDialog;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;
import cn.com.valmevo.qcxtaxisj.dialog.activity.Dialog;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.four.activity.MeActivity;
import cn.com.valmevo.qcxtaxisj.order.activity.NewOrderDetail;
import cn.com.valmevo.qcxtaxisj.three.activity.MoreActivity;
import cn.com.valmevo.qcxtaxisj.three.activity.PayActivity;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.BookAlarmUtil;
import cn.com.valmevo.qcxtaxisj.util.LocationUtil;
import cn.com.valmevo.qcxtaxisj.util.UIUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.voice.VoiceBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TabGroup extends BaseActivityGroup implements View.OnClickListener {

    /**
     * Holds the index last passed to setTabBackground; it is static, so every instance of this
     * class shares it.
     */
    private static int viewpagerIndex = 0;
    /**
     * Page count used to split the screen width into tab slots for the cursor geometry, e.g. a
     * 1080-pixel-wide screen gives 270-pixel slots.
     */
    private static int viewpagerNumber = 4;

    /**
     * Set true in onStart and false in onDestroy; NumberReceiver checks it before writing to the
     * static tab TextViews.
     */
    public static boolean isAppRunning = false;

    private static int brack_count = 0;

    /**
     * Progress dialog opened when the driver confirms acceptance and dismissed at the start of the
     * request's complete() callback.
     */
    private ProgressDialog pdialog;

    private VoiceBean voice;

    /**
     * Set to this in onCreate before getViews runs, because the header click listeners, handler
     * cases and dialogs all use it.
     */
    private Activity context;

    /**
     * Keeps the most recent accept-confirmation dialog returned by createDialog for handler
     * message 0.
     */
    private AlertDialog confirm;

    /**
     * Key-value store taken from TaxiApp.self.session; it supplies the driver identity and token
     * for acceptance and the gps_no skip flag.
     */
    private SessionAdapter session;

    private PhoneStateListener phoneStateListener;

    private MyViewPager mViewPager = null;

    HeadView headView;

    /**
     * Page index before the latest page change; onPageSelected uses it to pick where the cursor
     * animation starts, then overwrites it.
     */
    int currentItem = 0;

    View tab1, tab2, tab3, tab4;

    ImageView img, tabimg1, tabimg2, tabimg3, tabimg4;

    /**
     * Static so NumberReceiver and the acceptance callback can update the counts; they are
     * assigned in getViews and are null until then.
     */
    public static TextView tab1Number, tab2Number, tab3Number, tab4Number;

    int x = 0;

    int imgW;// 游标宽度

    int offset;// 动画图片偏移量

    int screenW;// 屏幕宽度

    /**
     * Created in init with this activity's handler, so page views can post order actions back to
     * handleMessage.
     */
    private TabAdapter tabAdapter;

    /**
     * Runs on the "net_change" event and tells the adapter to show or hide its network error
     * notice according to TaxiState.network; the null check skips the call while no adapter
     * exists.
     */
    EventObserver netChangeObserver = new EventObserver() {

        @Override
        public void update(Object data) {
            if (tabAdapter != null) {
                tabAdapter.showNetErrorNotice(TaxiState.network);
            }
        }
    };

    /**
     * Runs on the "book_state_change_UI" event, which the acceptance error path also posts, and
     * reloads both order lists through AsyncUtil.handle.
     */
    EventObserver bookStateChangeObserver = new EventObserver() {

        @Override
        public void update(final Object data) {
            AsyncUtil.handle(new LoadCallback<Object>() {

                @Override
                public void handle(Object param) {
                    // Each list is reloaded only if its adapter exists. The fresh data is written
                    // back into TaxiApp's shared lists so other readers see it, then the adapter
                    // and the tab count are refreshed.
                    if (TabAdapter.orderAdapter != null) {
                        TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
                        TabAdapter.orderAdapter.onRefreshData(TaxiApp.pendingList);
                        TabAdapter.orderAdapter.notifyDataSetChanged();
                        tab1Number.setText(TaxiApp.pendingList.size() + "");
                    }
                    if (TabAdapter.twoAdapter != null) {
                        TaxiApp.handledList = TaxiApp.bds.getHandledListByUseTime();
                        TabAdapter.twoAdapter.onRefreshData(TaxiApp.handledList);
                        TabAdapter.twoAdapter.notifyDataSetChanged();
                        tab2Number.setText(TaxiApp.handledList.size() + "");
                    }
                }
            }, data);
        }
    };

    /**
     * Bound to the main looper so view updates run on the UI thread whatever thread sends the
     * message. msg.what selects the action: 0 confirm an order, -1 open a pending order, -3 redraw
     * the pending list, -4 open a handled order; any other value is ignored.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            int wait = msg.what;
            Bundle data = msg.getData();
            Intent intent = new Intent();

            System.out.println("message ------>" + wait);
            switch (wait) {
                case 0: // 自主接单
                    // A new order of type 1 or 2 is refused while any handled order is also of
                    // type 1 or 2; other types always pass. For example, handleBookType 3 leaves
                    // can true whatever the handled list holds.
                    boolean can = true;
                    int handleBookType = data.getInt("bookType");
                    Log.d("xyw", "handleBookType-->" + handleBookType);
                    for (BookBean b : TaxiApp.handledList) {
                        if ((b.getBookType() == 1 || b.getBookType() == 2)
                                && (handleBookType == 1 || handleBookType == 2)) {
                            can = false;
                            break;
                        }
                    }
                    if (can) {
                        // createDialog shows the dialog itself; only the reference is kept here.
                        confirm = createDialog(data);
                    } else {
                        showMsg("有未完成的订单,不能再次接单");
                        Log.d("xyw", "有未完成的订单,不能再次接单");
                    }
                    break;

                case -1:
                    Long orderid = data.getLong("orderId");
                    // The order is read again from bds by id, because it may have left the pending
                    // set since the list was drawn; null means it has expired.
                    BookBean book1 = TaxiApp.bds.getPendingBookById(orderid);
                    if (book1 == null) {
                        Toast.makeText(context, "该订单已失效！", Toast.LENGTH_LONG).show();
                        TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
                        TabAdapter.orderAdapter.onRefreshData(TaxiApp.pendingList);
                        TabAdapter.orderAdapter.notifyDataSetChanged();
                    } else {
                        intent.setClass(context, NewOrderDetail.class);
                        intent.putExtra("voice", true);
                        intent.putExtra("order", book1);
                        // Request code 1 is the code that onActivityResult acts on, using the page
                        // and list position the detail screen returns.
                        startActivityForResult(intent, 1);
                    }
                    break;

                case -3: // 实时刷新灰单列表
                    // Unlike the other cases, this one does not reload from bds; it redraws
                    // whatever TaxiApp.pendingList already holds, and the count comes from the
                    // sender's "listSize" string.
                    TabAdapter.orderAdapter.onRefreshData(TaxiApp.pendingList);
                    TabAdapter.orderAdapter.notifyDataSetChanged();
                    String size = data.getString("listSize");
                    tab1Number.setText(size);
                    break;

                case -4:
                    Long id = data.getLong("orderId");
                    // The lookup is among handled orders; on a miss the pending list and its count
                    // are reloaded, and tab1Number is null-checked first.
                    BookBean book4 = TaxiApp.bds.getHandledBookById(id);
                    if (book4 == null) {
                        Toast.makeText(context, "该订单已失效！", Toast.LENGTH_LONG).show();
                        TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
                        TabAdapter.orderAdapter.onRefreshData(TaxiApp.pendingList);
                        TabAdapter.orderAdapter.notifyDataSetChanged();
                        if (tab1Number != null) {
                            tab1Number.setText(TaxiApp.pendingList.size() + "");
                        }
                    } else {
                        intent.setClass(context, NewOrderDetail.class);
                        intent.putExtra("voice", true);
                        intent.putExtra("order", book4);
                        // Request code 4 is not one that onActivityResult here acts on; only code
                        // 1 with RESULT_OK moves the pager.
                        startActivityForResult(intent, 4);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Uses the application context so the toast does not depend on this activity's window.
     */
    private void showMsg(String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shown when acceptance fails with ETException code 3 (insufficient balance, per the comment
     * in error()); the positive button logs an action and opens PayActivity, while cancel only
     * closes the dialog.
     */
    private void showRechargeDialog() {
        new AlertDialog.Builder(context).setTitle(R.string.dialog_title).setMessage(R.string.handle_error_recharge)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BehaviorUtil.putAction(18001);
                        startActivity(new Intent(context, PayActivity.class));
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    /**
     * Builds the accept confirmation from the bundle keys orderTime, orderStart, orderEnd and
     * orderId, shows it and returns it. Confirming starts the handleBook request, whose callbacks
     * update the UI as described below; cancelling does nothing.
     */
    protected AlertDialog createDialog(final Bundle data) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this).setTitle("接单确认");
        View confirmView = LayoutInflater.from(context).inflate(R.layout.order_confirm_dialog_body, null);

        TextView time2 = (TextView) confirmView.findViewById(R.id.dialog_time);
        TextView start2 = (TextView) confirmView.findViewById(R.id.dialog_start_address);
        TextView end2 = (TextView) confirmView.findViewById(R.id.dialog_end_address);
        View endView2 = confirmView.findViewById(R.id.dialog_end);
        String time = data.getString("orderTime");
        String start = data.getString("orderStart");
        String end = data.getString("orderEnd");
        time2.setText(time);
        start2.setText(start);
        // A null end fails the equals test and then the null test, so both null and "" hide the
        // destination row.
        if (!"".equals(end) && end != null) {
            end2.setText(end);
            endView2.setVisibility(View.VISIBLE);
        } else {
            endView2.setVisibility(View.GONE);
        }
        adb.setView(confirmView);

        // The spoken prompt plays only when TTS voice is enabled.
        if (TaxiApp.isVoiceTTSPlayer) {
            TaxiApp.getPlayer().playVoice("您确定接单吗？");
        }
        adb.setPositiveButton("接单", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog opens before the request is sent, so complete() has
                // something to dismiss.
                pdialog = Window.wait(self, "正在提交接单数据，请稍后...");
                Long orderId = data.getLong("orderId");
                // The taxi id is stored as a string; if it is missing or not numeric, parseLong
                // throws here and no request is sent.
                Long replyerId = Long.parseLong(session.get("_TAXI_ID"));
                String replyerPhone = session.get("_TAXI_PHONE");
                String replyerCompany = session.get("_TAXI_COMPANY");
                String replyerName = session.get("_TAXI_NAME");
                String replyerNumber = session.get("_TAXI_NUMBER");
                String token = session.get("_token");

                TaxiApp.bds.handleBook(replyerId, orderId, replyerPhone, 1, replyerCompany, replyerName, replyerNumber,
                        TaxiApp.self.lng, TaxiApp.self.lat, 1, token, new LoadCallback<Integer>() {
                            // Stays -1 unless handle() runs. complete() treats both -1 and 501 as
                            // no acceptance; 501 also shows the validation-failure message.
                            int isSuccess = -1;

                            public void handle(Integer param) {
                                isSuccess = param;
                                if (501 == param) {
                                    String vFails = context.getResources().getString(R.string.vFails);
                                    Util.validationFail(context, vFails);
                                }
                            }

                            // Handles three cases. An ETException with code 3 shows the recharge
                            // dialog and plays voice. Any other ETException plays voice only if
                            // TTS is on, and always shows a toast. Any other error re-fetches the
                            // driver's active orders and, if that succeeds, posts
                            // "book_state_change_UI" so bookStateChangeObserver reloads both
                            // lists.
                            public void error(Throwable e) {
                                if (e instanceof ETException) {
                                    // 3: 余额不足
                                    if (((ETException) e).errorCode == 3) {
                                        showRechargeDialog();
                                        TaxiApp.getPlayer().playVoice("接丹失败" + e.getMessage());
                                    } else {
                                        String msg = e.getMessage();
                                        if (TaxiApp.isVoiceTTSPlayer) {
                                            TaxiApp.getPlayer().playVoice("接丹失败" + msg);
                                        }
                                        Toast.makeText(TaxiApp.getInstance(), "接单失败" + msg, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    TaxiApp.bds.getActiveBookList(TaxiState.Driver.id, // 出租车id
                                            new LoadCallback<Result<List<BookBean>>>() {
                                                public void handle(Result<List<BookBean>> param) {
                                                    if (param.ok()) {
                                                        EventBus.getInstance()
                                                                .notifyObservers("book_state_change_UI");
                                                    }
                                                }
                                            });
                                }
                            }

                            public void onStart() {

                            }

                            // Dismisses the progress dialog first. For an accepted result it then
                            // shows feedback, moves to page 1, sets alarms, highlights the order
                            // and hands off to the call helper. Both lists and counts are reloaded
                            // in every case, and a state_change broadcast goes out for
                            // NumberReceiver. An exception at any step skips the rest and is only
                            // printed.
                            public void complete() {
                                try {
                                    pdialog.dismiss();

                                    if (isSuccess != -1 && isSuccess != 501) {
                                        // Codes 0, 1 and 2 each get their own toast; any other
                                        // code except -1 and 501 gets no toast but still takes the
                                        // page switch, alarm and highlight steps below.
                                        switch (isSuccess) {
                                            case 0:
                                                Toast.makeText(TaxiApp.getInstance(), "接单成功，请尽快与乘客联系", Toast.LENGTH_LONG).show();
                                                if (TaxiApp.isVoiceTTSPlayer) {
                                                    TaxiApp.getPlayer().playVoice("接丹成功，请尽快与乘客联系");
                                                }
                                                break;
                                            case 1:
                                                Toast.makeText(TaxiApp.getInstance(), "接单成功，正在拨打乘客电话！", Toast.LENGTH_LONG)
                                                        .show();
                                                break;
                                            case 2:
                                                Toast.makeText(TaxiApp.getInstance(), "接单成功，是否拨打乘客电话！", Toast.LENGTH_LONG)
                                                        .show();
                                                break;
                                        }

                                        // Switches to page 1 with animation, the page whose list
                                        // the handled orders fill.
                                        TabGroup.this.mViewPager.setCurrentItem(1, true);
                                        Long orderid = data.getLong("orderId");
                                        BookBean book1 = TaxiApp.bds.getHandledBookById(orderid);
                                        if (book1 != null) {
                                            // Two alarms are tied to the use time: 30 minutes
                                            // before, set only if that moment is still in the
                                            // future, and 25 minutes after, always set. For
                                            // example, with a use time of 14:00 and the clock at
                                            // 13:45, 13:30 has passed and is skipped, and only
                                            // 14:25 is scheduled.
                                            long triggerAtTime = book1.getUseTime().getTime() - 30 * 60 * 1000;
                                            long triggerAtTime2 = book1.getUseTime().getTime() + 25 * 60 * 1000;
                                            if (triggerAtTime > new Date().getTime()) {
                                                BookAlarmUtil.set(TaxiApp.getInstance(), true, triggerAtTime,
                                                                  book1.getId());
                                            }
                                            BookAlarmUtil.set(TaxiApp.getInstance(), true, triggerAtTime2,
                                                              book1.getId());
                                        }
                                        // The order is highlighted even if book1 was not found
                                        // locally, because only the id is needed.
                                        TaxiApp.bds.makeBookHighLight(orderid, true);
                                        if (book1 != null) {
                                            // The result code is passed on, so the call helper can
                                            // act differently for each code; the toasts for 1 and
                                            // 2 speak of dialling now versus asking.
                                            Util.isCall(context, book1.getPassengerPhone(), true, isSuccess);
                                        }
                                    }

                                    // The pending list is reloaded whether or not the order was
                                    // accepted, so a failed attempt still refreshes the counts.
                                    TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
                                    TabAdapter.orderAdapter.onRefreshData(TaxiApp.pendingList);
                                    TabAdapter.orderAdapter.notifyDataSetChanged();
                                    if (TabGroup.tab1Number != null) {
                                        TabGroup.tab1Number.setText(TaxiApp.pendingList.size() + "");
                                    }

                                    TaxiApp.handledList = TaxiApp.bds.getHandledListByUseTime();
                                    TabAdapter.twoAdapter.onRefreshData(TaxiApp.handledList);
                                    TabAdapter.twoAdapter.notifyDataSetChanged();
                                    // The menu badge shows the handled-order count, which is the
                                    // same number bookStateChangeObserver puts on tab2Number.
                                    MenuFragment.setNumber(TaxiApp.handledList.size() + "");

                                    // This action is one of the four that NumberReceiver reacts
                                    // to.
                                    sendBroadcast(new Intent("cn.com.valmevo.qcxtaxisj.book.state_change"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        adb.setNegativeButton(R.string.dialog_cancel, null);

        AlertDialog dialog = adb.create();
        // The window type is set before show(), so the window is created as a system alert window
        // rather than an ordinary activity dialog.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        Window.makeNotFullScreen(dialog);
        return dialog;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Called when this activity is brought back with a new intent. Missing extras default to
        // 0, meaning the first page and the top of the list.
        int index = intent.getIntExtra("setCurrentItem", 0);
        int selection = intent.getIntExtra("setSelection", 0);
        ListView lv = null;
        mViewPager.setCurrentItem(index);
        // The list is found by id in the pager's view tree, so this id belongs to the
        // handled-order page layout, not to the page index chosen above.
        lv = (ListView) mViewPager.findViewById(R.id.two_listview);
        lv.setSelection(selection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. context is set before getViews, whose listeners use it. getViews runs
        // before initSomeData and init, which need img and the tab count views. init runs before
        // addObservers, so netChangeObserver finds an adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabgroup);
        session = TaxiApp.self.session;
        context = this;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getViews();
        initSomeData();
        init();
        addObservers();
        setTabBackground(0);
        UtilData.loadSpreadAudioInfo();
        checkGps();

        // Reports this package's version code and name through a behaviour action, then asks for
        // an update check with that version name; a lookup failure is only printed.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            BehaviorUtil.putAction(10007, pi.versionCode + "," + pi.versionName);
            Util.checkUpdate(TaxiApp.self, pi.versionName, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 判断gps是否打开
    private void checkGps() {
        // The GPS prompt appears only when location is off and the user has not stored "1" under
        // gps_no; a missing key reads as "0".
        if (!LocationUtil.isGpgOpened(self) && !"1".equals(session.get("gps_no", "0"))) {
            showGPSDialog();
        }
    }

    private void showGPSDialog() {
        // The checkbox in the dialog lets the user turn off future GPS prompts.
        final View v = LayoutInflater.from(this).inflate(R.layout.gps_dlg, null);
        final CheckBox checkBox_gps = (CheckBox) v.findViewById(R.id.checkBox_gps);
        AlertDialog d = new AlertDialog.Builder(this).setView(v).setTitle(R.string.dialog_title)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The checkbox state is saved on both buttons, so ticking it and then
                        // pressing either one stops checkGps from prompting again.
                        session.set("gps_no", checkBox_gps.isChecked() ? "1" : "0");
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                }).setNegativeButton("跳过", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        session.set("gps_no", checkBox_gps.isChecked() ? "1" : "0");
                    }
                }).create();
        d.show();
        Window.makeNotFullScreen(d);
    }


    private void addObservers() {
        EventBus.getInstance().addObserver("net_change", netChangeObserver);
        EventBus.getInstance().addObserver("book_state_change_UI", bookStateChangeObserver);
    }

    private void holdScreenAndKeyBord() {
        // Keeps the screen on, shows the window over the lock screen and asks to dismiss the
        // keyguard, all in one addFlags call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new listener is registered on every start, and onStop unregisters and clears it, so
        // each start/stop pair has exactly one active listener. The listener only logs when a call
        // goes off-hook.
        isAppRunning = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.e("systemReceiner", "接听");
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }

        };
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // LISTEN_NONE detaches the listener; setting the field to null keeps a second onStop from
        // calling listen again.
        if (phoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }

    /**
     * While a finger moves below the top edge of the cursor image, the x position picks a tab. The
     * cursor is moved by padding, and the matching tab is highlighted and clicked. With a
     * 1080-pixel screen, width is 270, offset is 20, one is 9, two is 281, three is 553 and four
     * is 823. So x=400 selects tab 2 and x=900 selects tab 4. The event is always passed on to
     * super, so the pager still scrolls normally.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int y = 0;
                int location[] = new int[2];
                img.getLocationOnScreen(location);
                y = location[1];
                if (event.getY() > y) {
                    int width = screenW / viewpagerNumber;
                    int one = offset / viewpagerNumber + 4;
                    int two = one + width + 2;
                    int three = two + width + 2;
                    int four = three + width;
                    img.setPadding((int) event.getX(), img.getPaddingTop(), ((int) event.getX()) + width,
                                   img.getPaddingBottom());
                    // The branches are tested in order, so the lower bounds in the later tests
                    // never decide anything: x<two gives tab 1, x<three tab 2, x<four tab 3, and
                    // anything else tab 4.
                    if (event.getX() < two) {
                        setTabBackground(0);
                        tab1.performClick();
                    } else if (event.getX() > one && event.getX() < three) {
                        setTabBackground(1);
                        tab2.performClick();
                    } else if (event.getX() > two && event.getX() < four) {
                        setTabBackground(2);
                        tab3.performClick();
                    } else {
                        setTabBackground(3);
                        tab4.performClick();
                    }
                }
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void getViews() {
        // The header's left button asks to call customer service; its long press opens the address
        // configuration screen only in dev or test builds.
        headView = (HeadView) findViewById(R.id.headView);
        TextView lbtn = headView.getLeftBut();
        lbtn.setText(R.string.main_title_left);
        lbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BehaviorUtil.putAction(18002);
                call();
            }
        });
        if (Config.isDev() || Config.isTest()) {
            lbtn.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showIpConfirm();
                    return true;
                }
            });
        }

        TextView rbtn = headView.getRightBut();
        rbtn.setText(R.string.menu_honor);
        rbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BehaviorUtil.putAction(18003);
                // Builds an internal menu entry of action type 1 on the fly, so handleMenuClick
                // opens Config.MORE_HONORS in WebActivity.
                MenuBean m = new MenuBean();
                m.setInternal(true);
                m.setId(0L);
                m.setSeq(0);
                m.setName(context.getString(R.string.menu_honor));
                m.setActionType(1);
                m.setAction(Config.MORE_HONORS);
                handleMenuClick(m);
            }
        });

        mViewPager = (MyViewPager) findViewById(R.id.viewpager);
        tab1 = findViewById(R.id.tab1);
        tab1.setOnClickListener(this);
        tab2 = findViewById(R.id.tab2);
        tab2.setOnClickListener(this);
        tab3 = findViewById(R.id.tab3);
        tab3.setOnClickListener(this);
        tab4 = findViewById(R.id.tab4);
        tab4.setOnClickListener(this);
        img = (ImageView) findViewById(R.id.img);
        tabimg1 = (ImageView) findViewById(R.id.tab1_img);
        tabimg2 = (ImageView) findViewById(R.id.tab2_img);
        tabimg3 = (ImageView) findViewById(R.id.tab3_img);
        tabimg4 = (ImageView) findViewById(R.id.tab4_img);
        tab1Number = (TextView) findViewById(R.id.tab1number);
        tab2Number = (TextView) findViewById(R.id.tab2number);
        tab3Number = (TextView) findViewById(R.id.tab3number);
        tab4Number = (TextView) findViewById(R.id.tab4number);
    }

    /**
     * Action type 1 opens WebActivity with the action as the url and the name as the title. Type 2
     * treats the action as a class name in this app, and a null action does nothing. Type 3 runs
     * the entry's callback if it has one. Any other type does nothing, and exceptions are only
     * printed.
     */
    protected void handleMenuClick(MenuBean menu) {
        try {
            switch (menu.getActionType()) {
                case 1:
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", menu.getAction());
                    intent.putExtra("title", menu.getName());
                    context.startActivity(intent);
                    break;

                case 2:
                    String action = menu.getAction();
                    if (action != null) {
                        intent = new Intent();
                        intent.setComponent(new ComponentName(context, action));
                        UIUtil.safeOpenLink(context, intent);
                    }
                    break;

                case 3:
                    if (menu.getCallback() != null) {
                        menu.getCallback().handle(context);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 输入ip地址
    protected void showIpConfirm() {
        // Reached only through the long press wired in getViews for dev and test builds.
        startActivity(new Intent(context, ConfigActivity.class));
    }

    protected void call() {
        // The number is dialled only after the user confirms; the behaviour action is logged
        // inside the confirm callback.
        Window.confirm(context, "您确定拨打客服电话么？", new cn.com.valmevo.qcxtaxisj.common.Callback<Object>() {

            public void handle(Object param) {
                BehaviorUtil.putAction("call", "true");
                Util.call(context, "000-0000000", false, false);
            }
        });
    }

    private void initSomeData() {
        // Sets the cursor geometry used by init and the touch and page handlers. With a 1080-pixel
        // screen, imgW is 1080/4-20=250 and offset is 270-250=20. The first slide is 20/3+5=11
        // pixels, since integer division gives 6.
        screenW = getWindowManager().getDefaultDisplay().getWidth();// 获取分辨率宽度
        imgW = screenW / viewpagerNumber - 20;// 游标宽度
        offset = screenW / viewpagerNumber - imgW;// 计算偏移量
        // 游标
        Animation animation = new TranslateAnimation(0, offset / 3 + 5, 0, 0);// 平移动画
        // Keeping the last frame holds the cursor at its shifted place after the 100 ms slide,
        // because the animation does not move the view's layout position.
        animation.setFillAfter(true);// 动画终止时停留在最后一帧
        animation.setDuration(100);// 动画持续时间
        img.startAnimation(animation);// 开始动画
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Pages 0 and 1 are inflated layouts, while pages 2 and 3 are the decor views of child
        // activities started under the ids "me" and "more". The list order fixes the page indices
        // used everywhere else.
        View one = inflater.inflate(R.layout.one_single, null);
        View two = inflater.inflate(R.layout.two, null);
        View three = getLocalActivityManager().startActivity("me", new Intent(this, MeActivity.class)).getDecorView();
        View four = getLocalActivityManager().startActivity("more", new Intent(this, MoreActivity.class)).getDecorView();
        final ArrayList<View> listViews = new ArrayList<View>();
        listViews.add(one);
        listViews.add(two);
        listViews.add(three);
        listViews.add(four);
        // The cursor width is set to imgW so it matches the slot maths in initSomeData.
        img.setLayoutParams(new RelativeLayout.LayoutParams(imgW, RelativeLayout.LayoutParams.WRAP_CONTENT));
        tabAdapter = new TabAdapter(listViews, context, handler);
        mViewPager.setAdapter(tabAdapter);
        mViewPager.setTouchEventEnabled(true);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The boundaries are computed once, when the listener is created, so screenW and
            // offset must already be set by initSomeData; they match the ones in
            // dispatchTouchEvent.
            int width = screenW / viewpagerNumber;
            int one = (offset) / viewpagerNumber + 4;
            int two = one + width + 2;
            int three = two + width + 2;
            int four = three + width;

            public void onPageScrollStateChanged(int arg0) {}

            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            // The cursor slides from the boundary of the previous page (currentItem) to the
            // boundary of the newly selected page, e.g. moving from page 0 to page 2 animates from
            // one to three.
            public void onPageSelected(int arg0) {
                Animation animation = null;
                setTabBackground(arg0);
                switch (arg0) {
                    case 0:
                        if (currentItem == 1) {

                            animation = new TranslateAnimation(two, one, 0, 0);
                        } else if (currentItem == 2) {

                            animation = new TranslateAnimation(three, one, 0, 0);
                        } else if (currentItem == 3) {
                            animation = new TranslateAnimation(four, one, 0, 0);
                        }
                        break;
                    case 1:
                        if (currentItem == 0) {

                            animation = new TranslateAnimation(one, two, 0, 0);
                        } else if (currentItem == 2) {

                            animation = new TranslateAnimation(three, two, 0, 0);
                        } else if (currentItem == 3) {
                            animation = new TranslateAnimation(four, two, 0, 0);
                        }
                        break;
                    case 2:
                        if (currentItem == 0) {

                            animation = new TranslateAnimation(one, three, 0, 0);
                        } else if (currentItem == 1) {

                            animation = new TranslateAnimation(two, three, 0, 0);
                        } else if (currentItem == 3) {
                            animation = new TranslateAnimation(four, three, 0, 0);
                        }
                        break;
                    case 3:
                        if (currentItem == 0) {

                            animation = new TranslateAnimation(one, four, 0, 0);
                        } else if (currentItem == 1) {

                            animation = new TranslateAnimation(two, four, 0, 0);
                        } else if (currentItem == 2) {
                            animation = new TranslateAnimation(three, four, 0, 0);
                        }
                        break;
                }

                // currentItem is updated before the animation starts, so the next change slides
                // from this page.
                currentItem = arg0;
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(300);
                img.startAnimation(animation);
            }
        });
        // The initial counts come from TaxiApp's shared lists, which must already be filled before
        // this activity is created.
        tab2Number.setText(TaxiApp.handledList.size() + "");
        tab1Number.setText(TaxiApp.pendingList.size() + "");
    }

    public void onClick(View v) {
        // Each tab moves the pager and highlights itself at once; when the page actually changes,
        // onPageSelected also sets the highlight and slides the cursor.
        if (v == tab1) {
            mViewPager.setCurrentItem(0);
            setTabBackground(0);
        }
        if (v == tab2) {
            mViewPager.setCurrentItem(1);
            setTabBackground(1);
        }
        if (v == tab3) {
            mViewPager.setCurrentItem(2);
            setTabBackground(2);
        }
        if (v == tab4) {
            mViewPager.setCurrentItem(3);
            setTabBackground(3);
        }
    }

    /**
     * All four icons are reset to their normal images first, so exactly one is highlighted for
     * indexes 0 to 3. Any other index leaves none highlighted but is still stored in
     * viewpagerIndex.
     */
    private void setTabBackground(int index) {
        tabimg1.setImageResource(R.drawable.tabhost_one_bg);
        tabimg2.setImageResource(R.drawable.tabhost_two_bg);
        tabimg3.setImageResource(R.drawable.tabhost_three_bg);
        tabimg4.setImageResource(R.drawable.tabhost_four_bg);
        viewpagerIndex = index;
        switch (index) {
            case 0:
                tabimg1.setImageResource(R.mipmap.tabhost_one_bg_sel);
                break;
            case 1:
                tabimg2.setImageResource(R.mipmap.tabhost_two_bg_sel);
                break;
            case 2:
                tabimg3.setImageResource(R.mipmap.tabhost_three_bg_sel);
                break;
            case 3:
                tabimg4.setImageResource(R.mipmap.tabhost_four_bg_sel);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ListView lv = null;
        // Acts only on a successful return from a request-code-1 launch; the page and list
        // position come from the returned extras, which default to 0.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int index = data.getIntExtra("setCurrentItem", 0);
            int selection = data.getIntExtra("setSelection", 0);
            mViewPager.setCurrentItem(index);
            lv = (ListView) mViewPager.findViewById(R.id.two_listview);
            lv.setSelection(selection);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops NumberReceiver from writing to this activity's views. The
        // observers are removed so the EventBus no longer calls back into a destroyed instance.
        isAppRunning = false;
        deleteObservers();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On HOME release, the activity held in Dialog.context is finished if there is one.
        // Returning false keeps the event from reaching super; every other key goes through
        // normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME && event.getAction() == KeyEvent.ACTION_UP) {
            try {
                if (Dialog.context != null) {
                    Dialog.context.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    // 注销该实例中的所有监听器
    private void deleteObservers() {
        // Uses the same keys and observer instances as addObservers; different instances would not
        // match and would stay registered.
        EventBus.getInstance().deleteObserver("net_change", netChangeObserver);
        EventBus.getInstance().deleteObserver("book_state_change_UI",
                                              bookStateChangeObserver);
    }

    /**
     * A static receiver, so it has no activity reference and works through the static fields. For
     * new, timed-out, cancelled or changed orders, and only while isAppRunning is set, it
     * refreshes the menu badge from TaxiApp.handledList. The pending count is read fresh from bds
     * rather than from TaxiApp.pendingList.
     */
    public static class NumberReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("cn.com.valmevo.qcxtaxisj.book.new_pengding") || action.equals("cn.com.valmevo.qcxtaxisj.book.timeout")
                    || action.equals("cn.com.valmevo.qcxtaxisj.book.cancel") || action.equals("cn.com.valmevo.qcxtaxisj.book.state_change")) {
                if (isAppRunning) {
                    MenuFragment.setNumber(TaxiApp.handledList.size() + "");
                    tab1Number.setText(TaxiApp.bds.getPendingListAll().size() + "");
                }
            }
        }
    }
}
