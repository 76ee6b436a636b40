/*
 * Shows a full-screen alert for one incoming order and lets the driver grab it or drop it within a
 * two-stage countdown. onCreate wakes and unlocks the screen and injects the views. initRecourse
 * wires the order handler, a timer and a cancel receiver, then initData reads the order from the
 * intent, speaks it and fills the fields. Each timer tick calls backResult, and the grab button
 * calls doReceiveOrder, whose reply comes back to resultCall and on to handleBookParse. A drop, a
 * grab, a cancel broadcast or a failed grab ends in finish or a delayed RemoveView, and onDestroy
 * stops the timer, unregisters the receiver and clears the app's pending order list.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.factory.LaucherFactory;
import cn.com.valmevo.qcxtaxisj.factory.OrderHandler;
import cn.com.valmevo.qcxtaxisj.factory.OrderProduct;
import cn.com.valmevo.qcxtaxisj.interfaces.IProduct;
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

import com.xc.lib.xutils.ViewUtils;
import com.xc.lib.xutils.view.annotation.ContentView;
import com.xc.lib.xutils.view.annotation.ViewInject;
import com.xc.lib.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 叫车弹框类
 */
@ContentView(R.layout.order_alert)
public class OrderDialogActivity extends BaseAppCompatActivity implements IProduct, TimedTaskUtil.TimingTaskListener
{

    private final static String TAG = OrderDialogActivity.class.getSimpleName();

    /**
     * Static handle to the live instance, set in onCreate and cleared to null on drop and in
     * onDestroy; it is passed as the Context to the Util, session and toast calls.
     */
    public static OrderDialogActivity self = null;

    private SessionAdapter session;

    private OrderProduct product;

    private CancelOrdersReceiver mReceiver;

    /**
     * Read again from the intent's ployType extra on every initData; a value of 1 makes the
     * iv_image view visible.
     */
    public int ployType = 0;

    /**
     * The order shown; grabbing, the cancel request and every RemoveView act on this one order,
     * and a new intent replaces it.
     */
    private BookBean mBookBean;

    /**
     * Two-stage countdown driven through backResult: 3 seconds with the grab button locked, then
     * 15 seconds to grab before the order is dropped.
     */
    private TimedTaskUtil mTimingTask;

    /**
     * Reset to 0 on create, on drop and on destroy.
     */
    public static int count = 0;

    private LaucherFactory mFactory;

    private ProgressDialog mProgress;

    @ViewInject(R.id.alertMsg)
    public TextView contentMsg;

    @ViewInject(R.id.end_address)
    public TextView end_address;

    @ViewInject(R.id.order_type)
    public TextView order_type;

    @ViewInject(R.id.order_state)
    public TextView order_state;

    @ViewInject(R.id.start_address)
    public TextView start_address;

    @ViewInject(R.id.time)
    public TextView time;

    @ViewInject(R.id.iv_image)
    public ImageView iv_image;

    /**
     * Bound to the main looper so the delayed RemoveView runnables posted from callbacks and the
     * receiver run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @ViewInject(R.id.order_price_msg)
    private TextView order_price_msg;

    @ViewInject(R.id.btn_jiedan)
    private TextView btn_jiedan;

    @ViewInject(R.id.btn_jishi)
    private TextView btn_jishi;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // self must be set before the Util calls below, which receive it as the activity.
        self = this;
        Util.lightOn(self);
        Util.unlockKeyguard(self);
        Util.addActivityList(self);
        //实例化xUtils框架
        ViewUtils.inject(this);
        this.initRecourse(null);
    }

    @Override
    protected <T> void initRecourse(final T x)
    {
        // The grab button starts locked and shows 3, matching the timer's first 3-second stage;
        // backResult unlocks it when that stage ends.
        count = 0;
        btn_jiedan.setText("3");
        btn_jiedan.setEnabled(false);
        this.session = new SessionAdapter(self);
        this.mFactory = new LaucherFactory();
        // The order handler makes the network calls; setmProduct(this) routes its replies back to
        // resultCall on this activity.
        this.product = this.mFactory.createProduct(OrderHandler.class);
        this.product.session = this.session;
        this.product.context = self;
        this.product.setmProduct(this);

        // 定时器
        this.mTimingTask = new TimedTaskUtil();
        this.mTimingTask.setTotalSec(3);
        this.mTimingTask.setHeartbeat(false);
        this.mTimingTask.setPerSecond(1000);
        this.mTimingTask.setmListener(this);

        // 广播接收者
        this.mReceiver = new CancelOrdersReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.valmevo.qcxtaxisj.dialog.cancel");
        // Registered here and unregistered in onDestroy; a broadcast with this action marks the
        // shown order invalid through CancelOrdersReceiver.
        registerReceiver(this.mReceiver, intentFilter);

        this.initData(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new order arriving while the alert is open reuses this instance: initData replaces
        // mBookBean, calls startScroll again and redraws the fields, but keeps whatever button
        // state backResult left.
        this.initData(intent);
    }

    @Override
    protected <T> void initData(final T x)
    {
        Intent it = (Intent) x;
        this.ployType = it.getIntExtra("ployType", 0);
        // During a phone call nothing is read, spoken or shown and the timer is not started.
        if (!Util.isCalling(self))
        {
            this.mBookBean = (BookBean) it.getSerializableExtra("order");
            TaxiApp.getPlayer().playVoice(BookUtil.createTTSNEW(this.mBookBean));
            this.mTimingTask.startScroll();
            // Any exception while filling the fields, such as a null seat count, closes the alert.
            try
            {
                this.initOrderData(this.mBookBean);
            } catch (Exception e)
            {
                finish();
            }
        }
    }

    /**
     * 初始化订单数据
     *
     * @param order
     */
    private void initOrderData(final BookBean order)
    {
        if (order == null)
        {
            finish();
        } else
        {
            // bookType is the parity of the order's book type: 3 gives 1 (reservation), 2 gives 0
            // (ordinary, metered). A null book type keeps -1, and a negative odd one also yields
            // -1; both close the alert.
            int bookType = -1;
            if (null != order.getBookType())
            {
                bookType = order.getBookType() % 2;
            }
            if (bookType == -1)
            {
                finish();
            } else
            {
                if (this.ployType == 1)
                {
                    this.iv_image.setVisibility(View.VISIBLE);
                } else
                {
                    this.iv_image.setVisibility(View.GONE);
                }
                String bookDate = BookUtil.getBookDate(order);

                // Orders with ployType 1 only get their label and destination; the price line
                // keeps whatever the layout holds.
                if (order.getPloyType() == 1) //即时订单
                {
                    if (null != this.order_type)
                    {
                        this.order_type.setText("即时订单");
                    }
                    this.end_address.setText(order.getEndAddress());
                } else
                {
                    String seatNum = order.getSeatNum();
                    // Seat counts 0 and 4 are labelled ordinary or reserved by bookType; 1 to 3
                    // are labelled carpool; any other value leaves both label and price unchanged.
                    if (seatNum.equals("0") || seatNum.equals("4"))
                    {
                        this.order_type.setText(bookType == 0 ? "普通订单" : "预约订单");
                        if (bookType == 0)
                        {
                            order_price_msg.setText("打表计费");
                        } else
                        {
                            this.order_price_msg.setText("预约时间：" + bookDate);
                        }
                    } else if (seatNum.equals("1") || seatNum.equals("2") || seatNum.equals("3"))
                    {
                        String forecastPrice = order.getForecastPrice();
                        // The forecast price is held in hundredths: "2350" becomes 23.50 through
                        // the 0.00 pattern. A non-integer price leaves the price line unchanged
                        // while the label is still set.
                        if (Util.isInteger(forecastPrice))
                        {
                            this.order_price_msg.setText("拼车订单," + seatNum + "人,"
                                    + Util.getDecimal("0.00", false, Integer.valueOf(forecastPrice) / 100.0) + "元");
                        }
                        this.order_type.setText("拼车订单");
                    }
                    this.end_address.setText(order.getEndAddress());
                }

                this.order_state.setText(OrderListAdapter.getOrderState(order));
                this.start_address.setText(order.getStartAddress());
                this.end_address.setText(order.getEndAddress());

				/* 计算距离 */
                int ck_lat = order.getStartLatitude().intValue();
                int ck_lng = order.getStartLongitude().intValue();

                float f = (float) Util.getBaiduMapsDistance(TaxiApp
                        .getInstance().lng, TaxiApp.getInstance().lat, ck_lng,
                        ck_lat);
                // From 1000 m up the distance is shown in km with one decimal (1534 m gives
                // 1.5公里); below that in whole metres (350.4 m gives 350米).
                if (f > 1000 || f == 1000)
                {
                    DecimalFormat percentFormate = new DecimalFormat("0.0");
                    this.contentMsg.setText("距你" + percentFormate.format(f / 1000) + "公里");
                } else
                {
                    DecimalFormat mFormate = new DecimalFormat("0");
                    this.contentMsg.setText("距你" + mFormate.format(f) + "米");
                }
            }
        }
    }

    @OnClick({R.id.btn_jiedan, R.id.orderCancel})
    public void clickBtnInvoked(final View v)
    {
        // Grab only acts once an order is loaded. Drop records the action, sends the cancel
        // request and then closes locally; a JSONException from the request skips the local close.
        switch (v.getId())
        {
            case R.id.btn_jiedan:
                if (null != this.mBookBean)
                {
                    try
                    {
                        this.doReceiveOrder(this.mBookBean);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.orderCancel:
			    /* 记录行为 */
                BehaviorUtil.putAction("2004", null);
                try
                {
                    this.cancelOrdersReq();
                    this.cancelOrder();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 接单
     *
     * @param order
     * @throws JSONException
     */
    protected void doReceiveOrder(final BookBean order) throws JSONException
    {
		/* 记录行为 */
        BehaviorUtil.putAction("2003", null);
        // The progress dialog stays up until handleBookParse cancels it when the reply arrives.
        this.mProgress = Util
                .loadingViewDialog("提示框", "正在提交接单数据，请稍后...", self);
        this.mProgress.show();
        // Driver details come from the app-wide session, not this activity's session field; a
        // missing or non-numeric _TAXI_ID makes Long.parseLong throw NumberFormatException before
        // the request is built.
        SessionAdapter session = TaxiApp.self.session;

        Long replyerId = Long.parseLong(session.get("_TAXI_ID"));
        String replyerPhone = session.get("_TAXI_PHONE");
        String replyerCompany = session.get("_TAXI_COMPANY");
        String replyerName = session.get("_TAXI_NAME");
        String replyerNumber = session.get("_TAXI_NUMBER");
        session.get("_token");
        Integer terminalNum = 1;
        JSONObject param = new JSONObject();
        param.put("action", "scheduleAction");
        param.put("method", "handleBook");
        param.put("taxiId", TaxiState.Driver.id);
        param.put("bookId", order.getId());
        param.put("bookType", order.getBookType());
        param.put("replyerId", replyerId);
        param.put("replyerPhone", replyerPhone);
        param.put("replyerType", 1);
        param.put("replyerCompany", replyerCompany);
        param.put("replyerName", replyerName);
        param.put("replyerNumber", replyerNumber);
        param.put("replyerLongitude", TaxiApp.self.lng);
        param.put("replyerLatitude", TaxiApp.self.lat);
        param.put("terminal", terminalNum);
        this.product.handleBook(param);
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    protected void handlerPassMsg(int target, Object obj)
    {
        return;
    }

    @Override
    public void resultCall(Object result, Object code)
    {
        // The code selects the handling: 0 schedules RemoveView for the current order after 1 s, 1
        // parses a grab reply, and any other value is ignored; a non-Integer code throws
        // ClassCastException.
        int status = (Integer) code;
        ETLog.d(TAG, "status->" + status);
        switch (status)
        {
            case 0:
                this.handler.postDelayed(new RemoveView(this.mBookBean), 1000);
                break;
            case 1:
                this.handleBookParse(result);
                break;
        }
    }

    /**
     * 处理接单返回结果
     *
     * @param result
     */
    private void handleBookParse(final Object result)
    {
        // Closed first so the dialog also goes away when the reply cannot be parsed.
        this.mProgress.cancel();
        String res = (String) result;
        try
        {
            JSONObject json = new JSONObject(res);
            int error = json.getInt("error");
            // 0 is success. The listed failures toast and speak a message and schedule RemoveView,
            // and 501 goes to Util.validationFail. Any other code only closes the progress dialog
            // and leaves the alert open.
            switch (error)
            {
                case 0:
                    this.jiedanSuc(this.mBookBean);
                    break;
                case 1:
                case 2:
                case 6:
                case 7:
                    this.alertAndAudio("已被其他司机抢单。");
                    break;
                case 3:
                case 4:
                    this.alertAndAudio("订单已被乘客取消。");
                    break;
		        /* 司机不存在 */
                case 18:
                    this.alertAndAudio("司机不存在");
                    break;
                case 19:
                    this.alertAndAudio("您还未通过审核,暂时不能接单");
                    break;
		        /* 用户有即时订单进行中，即时订单不能再接单 */
                case 20:
                    this.alertAndAudio("你有正在执行的订单，不能接即时单。");
                    break;
                case 501:
                    Util.validationFail(self,
                            this.getResources().getString(R.string.vFails));
                    break;
            }
        } catch (Exception e)
        {
            Log.i(TAG, "handleBookParse");
        }
    }

    /**
     * 接单成功处理
     *
     * @param order
     */
    private void jiedanSuc(final BookBean order)
    {
        ToastUtil.show(TaxiApp.getInstance(), "接单成功，请尽快与乘客联系");
        if (TaxiApp.isVoiceTTSPlayer)
        {
            TaxiApp.getPlayer().playVoice("接单成功，请尽快与乘客联系");
        }
        // Closes any detail screen already open so the one started below replaces it.
        if (null != NewOrderDetailActivity.self)
        {
            NewOrderDetailActivity.self.finish();
        }
        if (null != order)
        {
            // Two alarms keyed by order id: one 30 minutes before the use time, set only if that
            // moment is still ahead, and one 25 minutes after it. A use time of 10:00 gives 9:30
            // and 10:25.
            long triggerAtTime = order.getUseTime().getTime() - 1800000;
            long triggerAtTime2 = order.getUseTime().getTime() + 1800000
                    - 300000;
            if (triggerAtTime > (new Date()).getTime())
            {
                BookAlarmUtil.set(TaxiApp.getInstance(), true, triggerAtTime,
                        order.getId());
            }
            BookAlarmUtil.set(TaxiApp.getInstance(), true, triggerAtTime2,
                    order.getId());
        }
        this.sendBroadcast(new Intent("cn.com.valmevo.qcxtaxisj.book.state_change"));

        this.intent = new Intent(self, NewOrderDetailActivity.class);
        try
        {
            // bookNum is copied into call_number; a null or non-numeric value gives 0.
            order.setCall_number(Integer.parseInt(order.getBookNum()));
        } catch (Exception e)
        {
            order.setCall_number(0);
        }
        // The order is handed to NewOrderDetailActivity marked with book state 5 and target 0.
        order.setBookState(5);
        this.intent.putExtra("order", order);
        this.intent.putExtra("target", 0);
        startActivity(this.intent);
        finish();
    }

    /**
     * 丢弃点击事件
     */
    private void cancelOrder()
    {
        // Clears self and count at once rather than waiting for onDestroy. It stops the countdown
        // so it cannot fire again, empties the app's pending order list and destroys the shared
        // player, then closes.
        count = 0;
        self = null;
        if (null != this.mTimingTask)
        {
            this.mTimingTask.stopScroll();
        }
        TaxiApp.newOrderList.clear();

        TaxiApp.getPlayer().onDestroy();
        finish();
    }

    /**
     * 取消接单请求
     *
     * @throws JSONException
     */
    private void cancelOrdersReq() throws JSONException
    {
        JSONObject param = new JSONObject();
        param.put("action", "scheduleAction");
        param.put("method", "cancelBook");
        param.put("id", TaxiState.Driver.id);
        // Without a loaded order no request is sent.
        if (null == mBookBean)
        {
            return;
        }
        param.put("book", mBookBean.getId());
        this.product.cancelBook(param);
    }

    @Override
    protected void onDestroy()
    {
        // Runs on every exit path, including finish after a grab or drop, so the statics, progress
        // dialog, timer and receiver are reset here even when cancelOrder already did part of it.
        super.onDestroy();
        count = 0;
        self = null;
        if (null != this.mProgress)
        {
            this.mProgress.cancel();
        }
        if (null != this.mTimingTask)
        {
            this.mTimingTask.stopScroll();
        }

		/* 移除接收者 */
        if (this.mReceiver != null)
        {
            this.unregisterReceiver(this.mReceiver);
        }
		/* 清空新订单数据 */
        TaxiApp.newOrderList.clear();

		/* 停止语音 */
        BookVoiceEngin.getInstance().stop();
    }

    @Override
    protected <T> void executeReq(final T x)
    {
    }

    @Override
    public void backResult(int index)
    {
        // A negative index ends a countdown stage, and the locked state of the button tells which
        // one. After the 3-second stage the button unlocks as 抢单 with 12 × density pixels of
        // bottom padding, btn_jishi shows 15 and the total becomes 15. After the 15-second stage
        // the order is dropped as if cancel were pressed.
        if (index < 0)
        {
            if (!btn_jiedan.isEnabled())
            {
                btn_jiedan.setText("抢单");
                btn_jiedan.setPadding(0, 0, 0, (int) (12.0f * density));
                btn_jiedan.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_alert_press));
                btn_jishi.setText("15");
                btn_jiedan.setEnabled(true);
                mTimingTask.setTotalSec(15);
            } else
            {
                try
                {
					/* 记录行为 */
                    BehaviorUtil.putAction("2004", null);
                    this.cancelOrdersReq();
                    this.cancelOrder();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        } else
        {
            // A non-negative index is the seconds left, shown on the grab button in the first
            // stage and on btn_jishi in the second.
            if (!btn_jiedan.isEnabled())
            {
                btn_jiedan.setText("" + index);
            } else
            {
                btn_jishi.setText("" + index);
            }
        }
    }

    /**
     * 取消广播接收者
     *
     * @description CancelOrdersReceiver
     */
    public class CancelOrdersReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent data)
        {
            // Shows the broadcast's message in place of the distance, and turns the grab button
            // into a disabled 无效 button. It then stops the countdown so it cannot drop the order
            // again and schedules RemoveView after 2 s.
            String message = data.getExtras().getString("message");
            if (null != OrderDialogActivity.this.contentMsg)
            {
                OrderDialogActivity.this.contentMsg.setText(message);
            }
            if (null != OrderDialogActivity.this.btn_jiedan)
            {
                OrderDialogActivity.this.btn_jiedan.setText("无效");
                OrderDialogActivity.this.btn_jiedan.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_alert_btn));
                OrderDialogActivity.this.btn_jiedan.setEnabled(false);
            }

            if (null != OrderDialogActivity.this.mTimingTask)
            {
                OrderDialogActivity.this.mTimingTask.stopScroll();
            }

            OrderDialogActivity.this.handler.postDelayed(new RemoveView(OrderDialogActivity.this.mBookBean), 2000);
        }
    }

    /**
     * 弹出Toast并播放音频
     *
     * @param msg
     */
    private void alertAndAudio(final String msg)
    {
        // Shared by every failed-grab reply: shows a toast, speaks only when TTS playback is on,
        // and schedules RemoveView after 1 s.
        ToastUtil.show(self, msg);
        if (TaxiApp.isVoiceTTSPlayer)
        {
            TaxiApp.getPlayer().playVoice(msg);
        }
        this.handler.postDelayed(new RemoveView(this.mBookBean), 1000);
    }
}
