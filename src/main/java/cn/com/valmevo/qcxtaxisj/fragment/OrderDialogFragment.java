/*
 * Shows one incoming taxi order in a non-cancelable dialog and gives the driver a timed window to
 * accept or decline it. onAttach reads the "ployType" and "order" arguments, wires an OrderHandler
 * product to the session and activity, and registers a receiver for cancel broadcasts.
 * onCreateView builds the views, and initData then sets up a two-phase countdown (3 seconds with
 * the accept button disabled, then 15 seconds to accept) and the product callback. Accepting sends
 * a handleBook request whose reply comes back through resultCall into handleBookParse. Declining
 * or letting the second phase run out sends cancelBook and finishes the host activity, and the
 * exit paths reset static state held in TaxiApp and OrderDialogFragActivity.
 */
package cn.com.valmevo.qcxtaxisj.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.activity.OrderDetailsActivity;
import cn.com.valmevo.qcxtaxisj.activity.OrderDialogFragActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.factory.LaucherFactory;
import cn.com.valmevo.qcxtaxisj.factory.OrderHandler;
import cn.com.valmevo.qcxtaxisj.factory.OrderProduct;
import cn.com.valmevo.qcxtaxisj.interfaces.IProduct;
import cn.com.valmevo.qcxtaxisj.interfaces.OrderDialogListener;
import cn.com.valmevo.qcxtaxisj.order.Adapter.OrderListAdapter;
import cn.com.valmevo.qcxtaxisj.receiver.RemoveView;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.BookAlarmUtil;
import cn.com.valmevo.qcxtaxisj.util.BookUtil;
import cn.com.valmevo.qcxtaxisj.util.BookVoiceEngin;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.TimedTaskUtil;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must implement OrderDialogListener, because onAttach casts it to that type;
 * this fragment's own resultCallback does nothing.
 */
public class OrderDialogFragment extends DialogFragment implements View.OnClickListener, OrderDialogListener {

    private static final String TAG = OrderDialogFragment.class.getSimpleName();

    private TextView btn_jiedan;
    private TextView btn_jishi;

    public TextView time;
    public TextView order_type;
    public TextView order_state;
    public TextView start_address;
    public TextView end_address;
    public ImageView iv_image;
    public TextView contentMsg;
    private TextView order_price_msg;

    private BookBean mBookBean;

    /**
     * Copied from the "ployType" argument; the value 1 makes iv_image visible in initOrderData.
     */
    public int ployType = 0;
    private LaucherFactory mFactory;
    private OrderDialogListener mListener;
    private SessionAdapter session;
    private OrderProduct product;
    private ProgressDialog mProgress;
    /**
     * Drives both countdown phases: backResult gets each remaining second, and a negative value
     * when the current phase has run out.
     */
    private TimedTaskUtil mTimingTask;
    /**
     * Bound to the main looper, so the delayed RemoveView tasks posted here run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 接收订单取消广播
     */
    private CancelOrdersReceiver mReceiver;
    private Intent intent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments must be present; a missing "order" leaves mBookBean null, and
        // initOrderData then finishes the activity.
        ployType = getArguments().getInt("ployType", 0);
        mBookBean = (BookBean) getArguments().getSerializable("order");
        this.mListener = (OrderDialogListener) activity; // 初始化接口
        session = new SessionAdapter(activity);// session
        mFactory = new LaucherFactory();
        // The product receives its session and context here, before initData installs its callback
        // or any request is sent.
        product = mFactory.createProduct(OrderHandler.class);
        product.session = session;
        product.context = activity;

        mReceiver = new CancelOrdersReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.valmevo.qcxtaxisj.dialog.cancel");
        // Registered on the activity and unregistered in onDetach, so each attach pairs with one
        // unregister.
        activity.registerReceiver(mReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle saveInstanceState) {
        View content = inflater.inflate(R.layout.order_dialog_n, container, false);
        time = (TextView) Util.findView(R.id.time, content);
        order_type = (TextView) Util.findView(R.id.order_type, content);
        order_state = (TextView) Util.findView(R.id.order_state, content);
        start_address = (TextView) Util.findView(R.id.start_address, content);
        end_address = (TextView) Util.findView(R.id.end_address, content);
        iv_image = (ImageView) Util.findView(R.id.iv_image, content);
        contentMsg = (TextView) Util.findView(R.id.alertMsg, content);
        order_price_msg = (TextView) Util.findView(R.id.order_price_msg, content);

        btn_jishi = (TextView) Util.findView(R.id.btn_jishi, content);
        btn_jiedan = (TextView) Util.findView(R.id.btn_jiedan, content);
        final TextView orderCancel = (TextView) Util.findView(R.id.orderCancel, content);

        btn_jiedan.setOnClickListener(this);
        orderCancel.setOnClickListener(this);

        // First phase: the accept button shows the seconds left and stays disabled, so it cannot
        // be tapped during the first 3 seconds.
        btn_jiedan.setText("3");
        btn_jiedan.setEnabled(false);

        mTimingTask = new TimedTaskUtil();
        mTimingTask.setTotalSec(3); // 设置定时时间
        mTimingTask.setHeartbeat(false); // 初始化心跳。
        mTimingTask.setPerSecond(1000); // 设置时间间隔
        // Must run after the timer and views above exist, since initData installs listeners that
        // touch both.
        initData(null);
        return content;
    }
    private float density ;
    protected <T> void initData(T t) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Used below to turn 12 density-independent units into pixels for the button padding; a
        // density of 2.0 gives 24 px.
        density = dm.density;

        mTimingTask.setmListener(new TimedTaskUtil.TimingTaskListener() {
            @Override
            public void backResult(int time) {
                // A negative tick means the current phase ended; the button's enabled flag tells
                // which one: disabled means the 3-second phase, enabled means the 15-second accept
                // window.
                if (time < 0) {
                    if (!btn_jiedan.isEnabled()) {
                        btn_jiedan.setText("抢单");
                        btn_jiedan.setPadding(0,0,0, (int)(12 * density));
                        btn_jiedan.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_alert_press));
                        btn_jishi.setText("15"); // 倒计时
                        btn_jiedan.setEnabled(true);
                        // Sets the length of the accept window to 15 seconds, matching the label
                        // set just above.
                        mTimingTask.setTotalSec(15);
                    } else {
                        try {
                            // When the accept window runs out it is handled like a manual decline:
                            // the same action code 2004 is logged, cancelBook is sent and the host
                            // activity is closed.
                            BehaviorUtil.putAction("2004", null); // 超时
                            cancelOrdersReq();
                            cancelOrder();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Ticks go to btn_jiedan during the first phase and to btn_jishi during the
                    // accept window.
                    if (!btn_jiedan.isEnabled()) {
                        btn_jiedan.setText("" + time);
                    } else {
                        btn_jishi.setText("" + time);
                    }
                }
            }
        });

        product.setmProduct(new IProduct() {
            @Override
            public void resultCall(Object data, Object extra) {
                // extra carries an Integer status: 0 removes the view, 1 passes the handleBook
                // reply to handleBookParse, and any other value means the request failed.
                int type = (Integer) extra;
                ETLog.d(TAG, "status->" + type);
                switch (type) {
                    case 0:
                        // Removal is delayed by 1 second through RemoveView on the main handler.
                        handler.postDelayed(new RemoveView(mBookBean), 1000);
                        break;
                    case 1:
                        handleBookParse(data);
                        break;
                    default: // -1: the accept request failed; the countdown goes on
                        // The countdown restarts only while the progress dialog is showing, that
                        // is, while an accept request is still waiting for its reply.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.cancel();
                            mTimingTask.startScroll();
                        }
                        break;
                }
            }
        });


        // During a phone call the order is not announced, the countdown does not start and no
        // order data is bound, so the views keep their layout contents.
        if (!Util.isCalling(getActivity())) {
            // 通话空闲时播报订单
            TaxiApp.getPlayer().playVoice(BookUtil.createTTSNEW(mBookBean));
            mTimingTask.startScroll(); // 开始抢单计时

            try {
                // Any exception while binding, such as a null coordinate or seat number, finishes
                // the host activity.
                initOrderData(mBookBean);
            } catch (Exception e) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jiedan:
                if (mBookBean != null) {
                    // Stopping the countdown first keeps expiry from sending a cancel while the
                    // accept request is pending; handleBookParse or the failure status restarts
                    // it.
                    if (mTimingTask != null)
                        mTimingTask.stopScroll();
                    try {
                        doReceiveOrder(mBookBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.orderCancel:
                // A manual decline logs the same action code, 2004, as a timeout.
                BehaviorUtil.putAction("2004", null);
                try {
                    cancelOrdersReq();
                    cancelOrder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void resultCallback(int state) {}

    /**
     * 绑定订单数据
     */
    private void initOrderData(BookBean orders) {
        if (orders == null) {
            getActivity().finish();
            return;
        }

        int selectOrder = -1;

        // bookType % 2 selects the kind: 4 gives 0 (ordinary) and 3 gives 1 (booked). A null
        // bookType keeps -1, and so does a negative odd one (-3 % 2 is -1); both close the
        // activity.
        if (orders.getBookType() != null)
            selectOrder = orders.getBookType() % 2;
        if (selectOrder == -1) {
            getActivity().finish();
            return;
        }
        if (ployType == 1) {
            iv_image.setVisibility(View.VISIBLE);
        } else {
            iv_image.setVisibility(View.GONE);
        }

        String bookDate = BookUtil.getBookDate(orders);

        // The order's own ployType is checked here, not the fragment field. The value 1 sets only
        // the type label and the end address.
        if (orders.getPloyType() == 1) {
            if (order_type != null)
                order_type.setText("即时订单");
            end_address.setText(orders.getEndAddress());

        } else {
            // seatNum "0" or "4" shows an ordinary or booked order, and "1" to "3" shows a carpool
            // with the seat count. Any other value leaves the type and price text unset.
            String ways = orders.getSeatNum();

            // 普通,时间 预约
            if (ways.equals("0") || ways.equals("4")) {
                order_type.setText(selectOrder == 0 ? "普通订单" : "预约订单");
                if (selectOrder == 0) {
                    order_price_msg.setText("打表计费");
                } else {
                    order_price_msg.setText("时间：" + bookDate);
                }
            } else if (ways.equals("1") || ways.equals("2") || ways.equals("3")) {

                String prices = orders.getForecastPrice();
                // The carpool price text is set only when forecastPrice parses as an integer.
                if (Util.isInteger(prices)) {
                    int price = Integer.valueOf(prices) / 100;
                    order_price_msg.setText("(" + ways + "人) 与乘客商议价格");
                }

                order_type.setText("拼车订单");
            }

            end_address.setText(orders.getEndAddress());
        }
        order_state.setText(OrderListAdapter.getOrderState(orders));
        start_address.setText(orders.getStartAddress());
        end_address.setText(orders.getEndAddress());

        int ck_lat = orders.getStartLatitude().intValue();
        int ck_lng = orders.getStartLongitude().intValue();

        // m
        float dist = (float) Util.getBaiduMapsDistance(TaxiApp.getInstance().lng,
                TaxiApp.getInstance().lat,
                ck_lng, ck_lat);
        // At 1000 m or more the distance is shown in kilometres with one decimal (1540 m gives
        // "1.5"); below that it is shown in whole metres (843.6 gives "844").
        if (dist > 1000 || dist == 1000) {
            DecimalFormat percentFormate = new DecimalFormat("0.0");
            float dist2 = dist / 1000;
            contentMsg.setText("距您" + percentFormate.format(dist2) + "公里");
        } else {
            DecimalFormat mFormate = new DecimalFormat("0");
            contentMsg.setText("距您" + mFormate.format(dist) + "米");
        }
    }

    protected void doReceiveOrder(BookBean bookBean) throws JSONException {
        BehaviorUtil.putAction("2003", null);
        // The showing progress dialog also serves as the pending-request flag that resultCall's
        // failure branch checks.
        mProgress = Util.loadingViewDialog("提示框", "正在提交接单数据，请稍后...", getActivity());
        mProgress.show();
        // 参数
        SessionAdapter session = TaxiApp.self.session;
        // _TAXI_ID must hold a numeric string; otherwise parseLong throws NumberFormatException,
        // which is not a JSONException.
        Long replyerId = Long.parseLong(session.get("_TAXI_ID"));
        String replyerPhone = session.get("_TAXI_PHONE");
        String replyerCompany = session.get("_TAXI_COMPANY");
        String replyerName = session.get("_TAXI_NAME");
        String replyerNumber = session.get("_TAXI_NUMBER");
        String token = session.get("_token");

        Integer terminalNum = 1;
        // 请求服务器
        JSONObject param = new JSONObject();
        param.put("action", "scheduleAction");
        param.put("method", "handleBook");
        // taxiId comes from TaxiState.Driver, while replyerId comes from the session value parsed
        // above.
        param.put("taxiId", TaxiState.Driver.id);//司机ID
        param.put("bookId", bookBean.getId());
        param.put("bookType", bookBean.getBookType());
        param.put("replyerId", replyerId);
        param.put("replyerPhone", replyerPhone);
        param.put("replyerType", 1);
        param.put("replyerCompany", replyerCompany);
        param.put("replyerName", replyerName);
        param.put("replyerNumber", replyerNumber);
        param.put("replyerLongitude", TaxiApp.self.lng);
        param.put("replyerLatitude", TaxiApp.self.lat);
        param.put("terminal", terminalNum);

        // The reply arrives later through the resultCall installed in initData.
        product.handleBook(param);
    }

    /**
     * 处理
     *
     * @param data
     */
    private void handleBookParse(Object data) {
        // Closing the progress dialog first clears the pending flag, so a later failure status
        // will not restart the countdown again.
        mProgress.cancel();
        String _data = (String) data;
        try {
            JSONObject book = new JSONObject(_data);
            int error = book.getInt("error");
            // Every non-zero code restarts the countdown, so the seconds left still run out and
            // lead to the cancel path. Codes not listed below only restart it.
            if (error != 0)
                mTimingTask.startScroll(); // not taken: the countdown goes on and ends the dialog
            switch (error) {
                case 0:
                    jiedanSuc(mBookBean);
                    break;
                //已经被抢了
                case 1:
                // Codes 1, 2, 6 and 7 mean another driver took the order; 3 and 4 mean the
                // passenger cancelled it.
                case 2:
                case 6:
                case 7:
                    String msg = "已被其他司机抢单。";
                    alertAndAudio(msg);
                    break;
                case 3:
                case 4:
                    alertAndAudio("订单已被乘客取消。");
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
                case 501:
                    // Code 501 hands the vFails string to Util.validationFail instead of
                    // alertAndAudio.
                    String ffs = getResources().getString(R.string.vFails);
                    Util.validationFail(getContext(), ffs);
                    break;
            }

        } catch (Exception e) {
            // A reply that is not JSON or has no "error" key shows a generic failure message and
            // restarts the countdown.
            Log.i(TAG, "handleBookParse");
            alertAndAudio("接单失败，请稍后重试。");
            mTimingTask.startScroll();
        }
    }

    /**
     * 跳转到 订单详情
     *
     * @param orders
     */
    private void jiedanSuc(BookBean orders) {

        // 语音提示抢单成功
        String msg = "接单成功，请尽快与乘客联系";
        ToastUtil.show(TaxiApp.getInstance(), msg);
        // The toast is always shown; the voice plays only when TaxiApp.isVoiceTTSPlayer is set.
        if (TaxiApp.isVoiceTTSPlayer) {
            TaxiApp.getPlayer().playVoice(msg);
        }

        // Any details screen that is already open is closed before the new one starts.
        if (OrderDetailsActivity.self != null) {
            OrderDetailsActivity.self.finish();
        }

        if (orders != null) {
            // 用车时间前30分钟
            long temp = orders.getUseTime().getTime() - 1000 * 60 * 30;
            // 用车时间后25分钟
            long temp2 = orders.getUseTime().getTime() + 1000 * 60 * 25;

            // The reminder 30 minutes before the use time is set only if that moment is still
            // ahead. With a use time of 10:00 and the current time 9:40, 9:30 has passed, so only
            // the 10:25 alarm is set.
            if (temp > new Date().getTime()) {
                BookAlarmUtil.set(TaxiApp.getInstance(), true, temp, orders.getId());
            }
            // The alarm 25 minutes after the use time is set on every accept.
            BookAlarmUtil.set(TaxiApp.getInstance(), true, temp2, orders.getId());
        }

        getActivity().sendBroadcast(new Intent("cn.com.valmevo.qcxtaxisj.book.state_change"));
        // 跳转到 订单详情 页面
        intent = new Intent(getActivity(), OrderDetailsActivity.class);
        try {
            // A bookNum that does not parse as an int sets the call number to 0.
            orders.setCall_number(Integer.parseInt(orders.getBookNum()));
        } catch (Exception e) {
            orders.setCall_number(0);
        }
        // Booking state 5 is what OrderDetailsActivity receives for an order that was just
        // accepted.
        orders.setBookState(5);  // 抢单成功，并跳转到订单详情页
        intent.putExtra("order", orders);
        intent.putExtra("target", 0);

        startActivity(intent);
        // Finishing the host activity takes down this dialog, and onDetach does the cleanup.
        getActivity().finish();
    }


    /**
     * 直接取消单
     */
    private void cancelOrder() {
        // Resets the host activity's static count and self reference, stops the timer, clears
        // TaxiApp.newOrderList and releases the player before finishing.
        OrderDialogFragActivity.count = 0;
        OrderDialogFragActivity.self = null;
        if (mTimingTask != null)
            mTimingTask.stopScroll();
        TaxiApp.newOrderList.clear();
        TaxiApp.getPlayer().onDestroy();

        getActivity().finish();

    }

    /**
     * 点击或超时会取消
     */
    private void cancelOrdersReq() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("action", "scheduleAction");
        param.put("method", "cancelBook");
        param.put("id", TaxiState.Driver.id);
        // Only the driver id and the book id are sent; any reply comes back through the same
        // resultCall.
        param.put("book", mBookBean.getId());

        product.cancelBook(param);
    }


    /**
     * 提示语音:
     */
    private void alertAndAudio(String str) {
        // The message is shown as a toast and, when voice is on, also spoken; RemoveView is posted
        // after 1 second in both cases.
        ToastUtil.show(getActivity(), str);
        if (TaxiApp.isVoiceTTSPlayer) {
            TaxiApp.getPlayer().playVoice(str);
        }
        //手动移除
        handler.postDelayed(new RemoveView(mBookBean), 1000);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.OrderDialog);
        // Not cancelable, so the back button and outside taps do not close the dialog; only the
        // accept, decline, timeout and cancel-broadcast paths end it.
        setCancelable(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Repeats most of cancelOrder's reset (count, timer, order list, voice) so that leaving by
        // any path leaves the same static state.
        OrderDialogFragActivity.count = 0;
        if (mProgress != null)
            mProgress.cancel();
        if (mTimingTask != null)
            mTimingTask.stopScroll();
        // Unregisters the receiver that onAttach registered on the same activity.
        if (mReceiver != null)
            getActivity().unregisterReceiver(mReceiver);

        TaxiApp.newOrderList.clear();
        BookVoiceEngin.getInstance().stop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Dismisses the fragment itself, not just its dialog.
        this.dismiss();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        dialog.dismiss();
    }

    /**
     * Handles the cancel broadcast for an order still on screen: it shows the sent message, marks
     * the button invalid, stops the countdown and removes the view.
     */
    public class CancelOrdersReceiver extends BroadcastReceiver {
        public CancelOrdersReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The broadcast must carry extras; a null bundle would throw here.
            String message = bundle.getString("message");

            if (contentMsg != null)
                contentMsg.setText(message);

            if (btn_jiedan != null) {
                // Disabling the button blocks any accept, and because the timer is stopped, no
                // timeout cancel follows.
                btn_jiedan.setText("无效");
                btn_jiedan.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_alert_btn));
                btn_jiedan.setEnabled(false);
            }
            if (mTimingTask != null) {
                mTimingTask.stopScroll();
            }
            // Removal waits 2 seconds, which keeps the message on screen that long.
            handler.postDelayed(new RemoveView(mBookBean), 2000);
        }
    }
}
