/*
 * Binds a list of incoming ride orders into rows for a pop-up dialog screen and handles the driver
 * accepting or dismissing them. Each row shows use time, a type label, state, both addresses and
 * the distance from the driver's current position. Accepting goes through doReceive:
 * ReceiveOrderSure asks for confirmation, then TaxiApp.bds.handleBook sends the request. Its
 * callback stores the server's result code in the shared isSuccess field in handle() and acts on
 * it in complete(), which removes the order from dataList and finishes Dialog.context once the
 * list is empty. createDialog is a second acceptance path that sends the same request from a
 * system-alert confirmation dialog and refreshes the tab screens afterwards.
 */
package cn.com.valmevo.qcxtaxisj.dialog.Adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.BaseActivity;
import cn.com.valmevo.qcxtaxisj.MenuFragment;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TabGroup;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.activity.DriverHomeActivity;
import cn.com.valmevo.qcxtaxisj.adapter.TabAdapter;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.common.Window;
import cn.com.valmevo.qcxtaxisj.custom.AlertDialog;
import cn.com.valmevo.qcxtaxisj.dialog.ReceiveOrderSure;
import cn.com.valmevo.qcxtaxisj.dialog.activity.Dialog;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.order.Adapter.CommonBookItemHolder;
import cn.com.valmevo.qcxtaxisj.order.Adapter.OrderListAdapter;
import cn.com.valmevo.qcxtaxisj.order.activity.NewOrderDetail;
import cn.com.valmevo.qcxtaxisj.three.activity.PayActivity;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.BookAlarmUtil;
import cn.com.valmevo.qcxtaxisj.util.BookUtil;
import cn.com.valmevo.qcxtaxisj.util.TimedTaskUtil;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.UIUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import java.util.Date;
import java.util.List;

public class DialogListAdapter extends BaseAdapter {
    /**
     * Log tag used by the timing-task listener and by countDown.
     */
    private final String TAG = DialogListAdapter.class.getSimpleName();

    /**
     * Holds the caller's list object itself, not a copy, so the removals in complete() also shrink
     * the caller's list; getCount and getItem throw if it is null.
     */
    private List<BookBean> dataList;
    private BaseActivity context;
    private LayoutInflater inflater;
    private AlertDialog confirm;
    private Handler handler;
    /**
     * Only read and written through getPlaying, setPlaying and resetPlaying; row binding never
     * looks at it.
     */
    private BookBean playing; // 正在处理的bean
    private int sendMessage = 0;
    /**
     * Result code of the most recent accept request. -1 means handle() has not stored a code. A
     * single field serves both acceptance paths and every order.
     */
    private int isSuccess = -1;

    /**
     * Only the value 1 shows the row's iv_image icon; any other value hides it.
     */
    private int ployType = 0;

    /**
     * Must be assigned before the first getView, because setData calls setmListener on it for
     * every bind without a null check.
     */
    public TimedTaskUtil mTimingTask;

    /**
     * 上下文环境 avtivity
     *
     * @param context
     * @param orderList dataList
     */
    public DialogListAdapter(BaseActivity context, List<BookBean> orderList, Handler handler, AbsListView listView) {
        // Stores the references as given; nothing is copied or validated, and no data change is
        // announced here.
        this.context = context;
        this.dataList = orderList;
        this.handler = handler;
        this.inflater = LayoutInflater.from(context);
        sendMessage = 0;
        // The listView field is declared further down beside countDown, which uses it to find a
        // row's view by index.
        this.listView = listView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Swaps the backing list without notifying, so callers must call notifyDataSetChanged
     * afterwards, as the home-screen refresh in jiedanSuc does.
     */
    public void onRefreshData(List<BookBean> orderList) {
        this.dataList = orderList;
        sendMessage = 0;
    }

    /**
     * 传入类型，用于判断是否显示图标
     *
     * @param ployType
     */
    public void setPloyType(int ployType) {
        this.ployType = ployType;
    }

    @Override
    public int getCount() {
        // The row count follows dataList directly, so removing an order and notifying drops one
        // row.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when complete() removes an earlier order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All binding work is done in setData, which both creates and reuses row views.
        View view = setData(position, convertView, parent);
        return view;
    }

    /**
     * View-holder binding: a new view is inflated and its children looked up once, then later
     * binds reuse the holder stored in the view's tag.
     */
    private View setData(int pos, View view, ViewGroup parent) {
        // 页面数据整合
        OrderListAdapter.ViewHolder holder;
        if (view == null) {
            // Reuses OrderListAdapter's ViewHolder type. The cast at the else branch relies on
            // this method being the only place that sets these views' tags.
            holder = new OrderListAdapter.ViewHolder();
            // Inflating with a null parent means the root layout parameters from the XML are not
            // applied; the list supplies its own.
            view = LayoutInflater.from(context).inflate(
                    R.layout.order_alert, null);

            holder.time = (TextView) view.findViewById(R.id.time);
            holder.order_type = (TextView) view.findViewById(R.id.order_type);
            holder.order_state = (TextView) view.findViewById(R.id.order_state);
            holder.start_address = (TextView) view.findViewById(R.id.start_address);
            holder.end_address = (TextView) view.findViewById(R.id.end_address);
            holder.btn_jiedan = (TextView) view.findViewById(R.id.btn_jiedan);
            holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
            holder.order_cancel = (TextView)view.findViewById(R.id.orderCancel);
            holder.contentMsg = (TextView)view.findViewById(R.id.alertMsg);
            view.setTag(holder);
        } else {
            holder = (OrderListAdapter.ViewHolder) view.getTag();
        }
        // Final so the click listeners below capture this row's bean rather than whatever the
        // reused view shows later.
        final BookBean order = dataList.get(pos);
        holder.time.setText(OrderListAdapter.dateFormat(order.getUseTime()));

        // The label is chosen in order. A type that isJishi accepts and that is below 10 is "not
        // carpool" for seat number "0" or "4", and "carpool" for any other seat number. Types 22
        // and 12 are always "carpool". Everything else is "reserved". For example, type 12 fails
        // the below-10 test, falls to the second branch and is labelled carpool.
        if (OrderListAdapter.isJishi(order.getBookType()) && order.getBookType() < 10) {
            String seatnum = order.getSeatNum();
            // A null seat number would throw here, since equals is called on it.
            if (seatnum.equals("0") || seatnum.equals("4")) {
                holder.order_type.setText("不拼车订单");
            } else {
                holder.order_type.setText("拼车订单");
            }
            holder.end_address.setText(order.getEndAddress());
        } else if (order.getBookType() == 22 || order.getBookType() == 12) {
            // The returned seat number is not used; the label for these types does not depend on
            // it.
            order.getSeatNum();
            holder.order_type.setText("拼车订单");
            holder.end_address.setText(order.getEndAddress());
        } else {
            holder.order_type.setText("预约订单");
            holder.end_address.setText(order.getEndAddress());
        }
        if (ployType == 1) {

            holder.iv_image.setVisibility(View.VISIBLE);
        } else {
            holder.iv_image.setVisibility(View.GONE);
        }

        // The state text comes from OrderListAdapter.getOrderState, so it matches the main order
        // list.
        holder.order_state.setText(OrderListAdapter.getOrderState(order));

        holder.start_address.setText(order.getStartAddress());
        // Sets the end address again for every branch, so the per-branch settings above are
        // overwritten with the same value.
        holder.end_address.setText(order.getEndAddress());

        // The stored coordinates are whole millionths of a degree, as the distance call takes them.
        // Longitude is passed before latitude for both points.
        int ck_lat = order.getStartLatitude().intValue();
        // intValue drops any fractional part, and a null coordinate would throw on unboxing.
        int ck_lng = order.getStartLongitude().intValue();
        float dist = (float) Util.getBaiduMapsDistance(TaxiApp.getInstance().lng, TaxiApp.getInstance().lat, ck_lng, ck_lat);
        // The distance is treated as metres. Below 1000 it is shown in metres, and otherwise it is
        // divided by 1000 and shown in kilometres, so 850 stays as 850 metres and 2500 becomes 2.5
        // kilometres. Both go through Util.percentFormate.
        if (dist < 1000) {
            String postMileage = Util.percentFormate.format(dist);
            holder.contentMsg.setText("距你" + postMileage + "米");
        } else {
            dist = dist / 1000;
            String dou = Util.percentFormate.format(dist);
            holder.contentMsg.setText("距你" + dou + "公里");
        }
        // Set on every bind, so a reused view always accepts the order it currently shows.
        holder.btn_jiedan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //接单前验证是否有未完成的订单，有则不能再次接单
                boolean can = true;
                // Any order in TaxiApp.handledList with state 5 or 6 blocks accepting. jiedanSuc
                // sets state 5 on the order it accepts.
                for (BookBean b : TaxiApp.handledList) {
                    if (b.getBookState() == 5 || b.getBookState() == 6) {
                        can = false;
                        break;
                    }
                }
                if (!can) {
                    ToastUtil.show(context, "有未完成的订单,不能再次接单");
                    return;
                }

                // Only reached when no handled order is in state 5 or 6.
                doReceive(order);
            }
        });

        // Dismissing clears every pending new order at once, not just this row. It resets
        // Dialog.count, empties TaxiApp.newOrderList, destroys the player and finishes the static
        // Dialog.context, which must therefore be set.
        holder.order_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.count = 0;
                TaxiApp.newOrderList.clear();
                TaxiApp.getPlayer().onDestroy();
                Dialog.context.finish();
            }
        });

        // The accept button is enabled on every bind, including reused views.
        holder.btn_jiedan.setEnabled(true);
        // mTimingTask is public and is set by the Dialog screen that creates this adapter. Each bind
        // replaces the listener, so only the one from the last bound row stays; any result of 0
        // stops the scroll.
        mTimingTask.setmListener(new TimedTaskUtil.TimingTaskListener()
        {
            // Result codes are only logged, except 0.
            @Override
            public void backResult(int result)
            {
                Log.i(TAG, "backResult->" + result);
                // A result of 0 stops the scroll; every other value leaves it running.
                if(0 == result)
                    mTimingTask.stopScroll();
            }
        });


        // The returned view carries the holder in its tag for the next reuse.
        return view;
    }

    /**
     * 接单
     * @param order
     */
    protected void doReceive(final BookBean order) {

        // Action 2002 is recorded when the confirmation is requested, 2003 on confirm and 2004 on
        // cancel, the same codes createDialog uses.
        BehaviorUtil.putAction("2002", null);

        // ReceiveOrderSure handles the confirmation step; the request is only sent from onSure.
        ReceiveOrderSure.doHandle(context, order, new ReceiveOrderSure.SureListener() {
            @Override
            public void onSure() {
                BehaviorUtil.putAction("2003", null);
                // The loading dialog stays up until complete() cancels it.
                DialogListAdapter.this.context.showLoadingDialog("正在提交接单数据，请稍后...");
                SessionAdapter session = TaxiApp.self.session;
                // Long.parseLong throws NumberFormatException for a missing or non-numeric driver
                // id, and then no request is sent.
                Long replyerId = Long.parseLong(session.get("_TAXI_ID"));
                String replyerPhone = session.get("_TAXI_PHONE");
                String replyerCompany = session.get("_TAXI_COMPANY");
                String replyerName = session.get("_TAXI_NAME");
                String replyerNumber = session.get("_TAXI_NUMBER");
                String token = session.get("_token");
                isSuccess = -1;
                // Sends the driver's session identity, the constant 1, the driver's current
                // longitude and latitude, the order type and the token. The Integer result code
                // reaches handle().
                TaxiApp.bds.handleBook(replyerId, order.getId(), replyerPhone, 1, replyerCompany, replyerName,
                        replyerNumber, TaxiApp.self.lng, TaxiApp.self.lat, order.getBookType(),token,new LoadCallback<Integer>() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void handle(Integer param) {
                                // isSuccess is set to -1 before each request and only handle()
                                // writes it afterwards. complete() then acts on the value
                                // handle() stored for this request.
                                isSuccess = param;
                                // Code 501 also runs Util.validationFail with the vFails message.
                                // The code is still stored, and complete() has no case for it, so
                                // nothing more is shown.
                                if (501 == param){
                                    Util.validationFail(context,context.getResources().getString(R.string.vFails));
                                }
                            }

                            @Override
                            public void error(Throwable e) {
                                // Error code 3 from an ETException opens the recharge dialog and
                                // speaks a failure. Any other ETException speaks the failure and
                                // shows a toast. A non-ETException does the same and then also
                                // requests the active order list, whose result this handler
                                // ignores.
                                if (e instanceof ETException) {
                                    ETException ex = (ETException) e;
                                    if (ex.errorCode == 3) {
                                        showRechargeDialog();
                                        TaxiApp.getPlayer().playVoice("接单失败");
                                    } else {
                                        String msg = e.getMessage();
                                        TaxiApp.getPlayer().playVoice("接单失败");
                                        ToastUtil.show(TaxiApp.getInstance(), "接单失败");
                                    }
                                } else {
                                    TaxiApp.getPlayer().playVoice("接单失败");
                                    ToastUtil.show(TaxiApp.getInstance(), "接单失败");
                                    TaxiApp.bds.getActiveBookList(TaxiState.Driver.id
                                            , new LoadCallback<Result<List<BookBean>>>() {
                                                @Override
                                                public void handle(Result<List<BookBean>> param) {
                                                }
                                            });
                                }

                            }

                            @Override
                            public void complete() {
                                super.complete();
                                // The UI state-change event is posted on every completion, before
                                // the result is examined.
                                EventBus.getInstance().notifyObservers("book_state_change_UI");

                                DialogListAdapter.this.context.cancelLoadingDialog();
                                // The order leaves the dialog whether or not it was won. Removing
                                // the last one finishes the dialog screen; otherwise the remaining
                                // rows are redrawn.
                                dataList.remove(order);
                                if (dataList.size() <= 0) {
                                    Dialog.context.finish();
                                } else {
                                    notifyDataSetChanged();
                                }
                                System.out.println(order.getId() + " isSuccess ： " + isSuccess);
                                // If handle() did not store a code for this request, isSuccess is
                                // still -1 and no result message is given.
                                if (isSuccess != -1) {
                                    // Code 0 is a win and runs jiedanSuc. Codes 1, 2, 6 and 7 mean
                                    // another driver took the order, and 3 and 4 mean the
                                    // passenger cancelled. 18 means the driver was not found, 19
                                    // means the driver is not yet approved, and 20 means an order
                                    // is already running. Any other code, 5 for example, falls
                                    // through silently.
                                    switch (isSuccess) {
                                        case 0:
                                            jiedanSuc(order);
                                            break;
                                        case 1:
                                            alertAndAudio("已被其他司机抢单。");
                                            break;
                                        case 2:
                                            alertAndAudio("已被其他司机抢单。");
                                            break;
                                        case 3:
                                            alertAndAudio("订单已被乘客取消。");
                                            break;
                                        case 4:
                                            alertAndAudio("订单已被乘客取消。");
                                            break;
                                        case 6:
                                            alertAndAudio("已被其他司机抢单。");
                                            break;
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
                                    }
                                }
                            }
                        });

            }

            @Override
            public void cancel() {
                BehaviorUtil.putAction("2004", null);
            }
        });
    }

    /**
     * The toast always shows; the same text is spoken only when TaxiApp.isVoiceTTSPlayer is set.
     */
    private void alertAndAudio(String msg) {
        ToastUtil.show(context, msg);
        if (TaxiApp.isVoiceTTSPlayer) {
            TaxiApp.getPlayer().playVoice(msg);
        }
    }

    /**
     * Runs after a code 0 result in doReceive. It announces the win, schedules reminders,
     * broadcasts the state change, opens the order detail and refreshes the home list.
     */
    private void jiedanSuc(final BookBean order) {
        String msg;
        msg = "接单成功，请尽快与乘客联系";
        ToastUtil.show(TaxiApp.getInstance(), msg);
        if (TaxiApp.isVoiceTTSPlayer) {
            TaxiApp.getPlayer().playVoice(msg);
        }

        if (order != null) {
            // Two reminders are keyed by order id: one 30 minutes before the use time, only if
            // that moment is still ahead, and one 25 minutes after, always. For a 10:00 order
            // accepted at 09:50, the 09:30 reminder is skipped and only the 10:25 one is set.
            long triggerAtTime = order.getUseTime().getTime() - (1000 * 60 * 30);
            long triggerAtTime2 = order.getUseTime().getTime() + (1000 * 60 * 25);
            if (triggerAtTime > new Date().getTime()) {
                BookAlarmUtil.set(TaxiApp.getInstance(), true,
                        triggerAtTime, order.getId());
            }
            BookAlarmUtil.set(TaxiApp.getInstance(), true,
                    triggerAtTime2, order.getId());

        }


        // Broadcasts the book state-change action so receivers elsewhere can update.
        context.sendBroadcast(new Intent("cn.com.valmevo.qcxtaxisj.book.state_change"));

        Intent intent = new Intent(context, NewOrderDetail.class);
        int callNumber;
        // A book number that is null or not an integer makes parseInt throw, and the call number
        // becomes 0.
        try {
            callNumber = Integer
                    .parseInt(order.getBookNum());
            order.setCall_number(callNumber);
        } catch (Exception e1) {
            order.setCall_number(0);
        }
        // State 5 is one of the two states the accept button treats as an unfinished order.
        order.setBookState(5);
        intent.putExtra("order", order);
        context.startActivity(intent);
        // The home list is only reloaded while DriverHomeActivity reports it is running. Any
        // exception from the reload is caught and ignored, so the detail screen has already
        // started either way.
        try {
            if (DriverHomeActivity.isAppRunning) {
                TaxiApp.pendingList = TaxiApp.bds
                        .getPendingListAll();
                DriverHomeActivity.orderAdapter
                        .onRefreshData(TaxiApp.pendingList);
                DriverHomeActivity.orderAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 接单处理
     *
     * @param order
     */
    protected void doHandle(final BookBean order, final CommonBookItemHolder holder) {
        // Records action 2002 and, when voice is enabled, asks aloud for confirmation before
        // showing the dialog.
        BehaviorUtil.putAction("2002", null);
        if (TaxiApp.isVoiceTTSPlayer) {
            TaxiApp.getPlayer().playVoice("您确定接单吗？");
        }
        // Keeps the dialog that createDialog has already shown in the confirm field.
        confirm = createDialog(order, holder);

    }

    /**
     * Builds, shows and returns a confirmation dialog for one order. The positive button sends the
     * accept request, and its completion updates the tab screens instead of opening the detail
     * screen.
     */
    protected AlertDialog createDialog(final BookBean order, final CommonBookItemHolder holder) {
        // Built on the application context rather than an activity, which is why the window type
        // is set to TYPE_SYSTEM_ALERT before showing; that type needs the overlay permission.
        AlertDialog.Builder adb = new AlertDialog.Builder(TaxiApp.getInstance()).setTitle("接单确认");
        View confirmView = inflater.inflate(R.layout.order_confirm_dialog_body, null);
        confirmView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        TextView time2 = (TextView) confirmView.findViewById(R.id.dialog_time);
        TextView start2 = (TextView) confirmView.findViewById(R.id.dialog_start_address);
        TextView end2 = (TextView) confirmView.findViewById(R.id.dialog_end_address);
        View endView2 = confirmView.findViewById(R.id.dialog_end);

        // The time text is copied from the holder's date view, so the holder must belong to a
        // bound row.
        time2.setText(holder.date.getText());
        start2.setText(order.getStartAddress());
        // The end section is shown only for a non-empty address. "".equals is false for null, and
        // the null check then hides it.
        if (!"".equals(order.getEndAddress()) && order.getEndAddress() != null) {
            end2.setText(order.getEndAddress());
            endView2.setVisibility(View.VISIBLE);
        } else {
            endView2.setVisibility(View.GONE);
        }
        adb.setView(confirmView);
        adb.setPositiveButton("接单", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BehaviorUtil.putAction("2003", null);
                DialogListAdapter.this.context.showLoadingDialog("正在提交接单数据，请稍后...");
                SessionAdapter session = TaxiApp.self.session;
                Long replyerId = Long.parseLong(session.get("_TAXI_ID"));
                String replyerPhone = session.get("_TAXI_PHONE");
                String replyerCompany = session.get("_TAXI_COMPANY");
                String replyerName = session.get("_TAXI_NAME");
                String replyerNumber = session.get("_TAXI_NUMBER");
                String token = session.get("_token");
                // Same request arguments as in doReceive.
                TaxiApp.bds.handleBook(replyerId, order.getId(), replyerPhone, 1, replyerCompany, replyerName,
                        replyerNumber, TaxiApp.self.lng, TaxiApp.self.lat, order.getBookType(),token, new LoadCallback<Integer>() {

                            @Override
                            public void handle(Integer param) {
                                // Code 501 is treated as in doReceive.
                                isSuccess = param;
                                if (501 == param){
                                    Util.validationFail(context,context.getResources().getString(R.string.vFails));
                                }
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void error(Throwable e) {
                                // Unlike doReceive, both ETException branches add the exception
                                // message to the spoken and shown failure text.
                                if (e instanceof ETException) {
                                    ETException ex = (ETException) e;
                                    if (ex.errorCode == 3) {
                                        showRechargeDialog();
                                        TaxiApp.getPlayer().playVoice("接丹失败" + e.getMessage());
                                    } else {
                                        String msg = e.getMessage();
                                        TaxiApp.getPlayer().playVoice("接丹失败" + msg);
                                        ToastUtil.show(TaxiApp.getInstance(), "接单失败" + msg);
                                    }
                                } else {
                                    TaxiApp.getPlayer().playVoice("接丹失败");
                                    ToastUtil.show(TaxiApp.getInstance(), "接单失败");
                                    // After a non-ETException failure the active order list is
                                    // requested again, and the UI state-change event is posted
                                    // only if that reload reports ok.
                                    TaxiApp.bds.getActiveBookList(TaxiState.Driver.id
                                            , new LoadCallback<Result<List<BookBean>>>() {
                                                @Override
                                                public void handle(Result<List<BookBean>> param) {
                                                    if (param.ok()) {
                                                        EventBus.getInstance().notifyObservers("book_state_change_UI");
                                                    }
                                                }
                                            });
                                }

                            }

                            @Override
                            public void complete() {
                                super.complete();
                                DialogListAdapter.this.context.cancelLoadingDialog();
                                // As in doReceive, the order is removed regardless of outcome, and
                                // the screen closes when none are left.
                                dataList.remove(order);
                                if (dataList.size() <= 0) {
                                    Dialog.context.finish();
                                } else {
                                    notifyDataSetChanged();
                                }
                                System.out.println(order.getId() + " isSuccess ： " + isSuccess);
                                // Codes 0, 1 and 2 each get their own toast and, with voice on, a
                                // spoken line. The reminders, broadcast, call step and tab refresh
                                // after the switch run for any stored code.
                                if (isSuccess != -1) {
                                    String msg;
                                    switch (isSuccess) {
                                        case 0:
                                            msg = "接单成功，请尽快与乘客联系";
                                            ToastUtil.show(TaxiApp.getInstance(), msg);
                                            if (TaxiApp.isVoiceTTSPlayer) {
                                                TaxiApp.getPlayer().playVoice("接丹成功，请尽快与乘客联系");
                                            }
                                            break;
                                        case 1:
                                            msg = "接单成功，正在拨打乘客电话！";
                                            ToastUtil.show(TaxiApp.getInstance(), msg);
                                            if (TaxiApp.isVoiceTTSPlayer) {
                                                TaxiApp.getPlayer().playVoice("接丹成功，正在拨打乘客电话。");
                                            }

                                            break;
                                        case 2:
                                            msg = "接单成功，是否拨打乘客电话！";
                                            ToastUtil.show(TaxiApp.getInstance(), msg);
                                            if (TaxiApp.isVoiceTTSPlayer) {
                                                TaxiApp.getPlayer().playVoice("接丹成功，是否拨打乘客电话。");
                                            }

                                            break;
                                    }

                                    if (order != null) {
                                        // Same reminder rule as jiedanSuc: 30 minutes before the
                                        // use time if still ahead, plus 25 minutes after.
                                        long triggerAtTime = order.getUseTime().getTime() - (1000 * 60 * 30);
                                        long triggerAtTime2 = order.getUseTime().getTime() + (1000 * 60 * 25);
                                        if (triggerAtTime > new Date().getTime()) {
                                            BookAlarmUtil.set(TaxiApp.getInstance(), true,
                                                    triggerAtTime, order.getId());
                                        }
                                        BookAlarmUtil.set(TaxiApp.getInstance(), true,
                                                triggerAtTime2, order.getId());
                                    }
                                    context.sendBroadcast(new Intent("cn.com.valmevo.qcxtaxisj.book.state_change"));
                                    // The stored result code and the passenger's phone number are
                                    // handed to Util.isCall.
                                    Util.isCall(context, order.getPassengerPhone(), true, isSuccess);

                                    // While the tab screen is running, the pending list is
                                    // reloaded into tab one with its count, and then the handled
                                    // list, ordered by use time, is reloaded into tab two and the
                                    // menu count.
                                    if (TabGroup.isAppRunning) {

                                        TaxiApp.pendingList = TaxiApp.bds
                                                .getPendingListAll();
                                        TabAdapter.orderAdapter.onRefreshData(TaxiApp.pendingList);
                                        TabAdapter.orderAdapter.notifyDataSetChanged();

                                        // The tab-one counter may not exist yet, so it is only
                                        // updated when present.
                                        if (TabGroup.tab1Number != null)
                                            TabGroup.tab1Number.setText(TaxiApp.pendingList.size()
                                                    + "");
                                        //当前单数改变

                                        TaxiApp.handledList = TaxiApp.bds
                                                .getHandledListByUseTime();

                                        TabAdapter.twoAdapter.onRefreshData(TaxiApp.handledList);
                                        TabAdapter.twoAdapter.notifyDataSetChanged();
                                        MenuFragment.setNumber(TaxiApp.handledList.size() + "");
                                    }
                                }
                            }
                        });
            }
        });
        // Cancelling only records action 2004; the dialog closes and nothing is sent.
        adb.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                BehaviorUtil.putAction("2004", null);
            }
        });

        // The window type has to be set before show(), because the window is added when it is
        // shown.
        AlertDialog dialog = adb.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        // Applied after show(), once the dialog's window exists.
        Window.makeNotFullScreen(dialog);
        return dialog;

    }

    /**
     * Set by the constructor and read only by countDown, to find a row's view by its index in
     * dataList.
     */
    private AbsListView listView;
    /**
     * On each countdown tick the book's current row is found by its index in dataList; rows that
     * are not visible are only logged. While replyTimeout is above 0 the button is disabled and
     * shows the whole seconds left, so 15000 ms shows "15". At 0 or below the button is re-enabled
     * with its normal background.
     */
    private void countDown(BookBean book) {
        BookUtil.countDown(book, new BookUtil.CountDownListener() {

            @Override
            public void onDown(BookBean book) {
                View view = UIUtil.getIndexView(listView, dataList.indexOf(book));
                if (view != null) {
                    CommonBookItemHolder holder = (CommonBookItemHolder) view.getTag();
                    if (book.getReplyTimeout() > 0) {
                        holder.btn.setEnabled(false);
                        holder.btn.setText((book.getReplyTimeout() / 1000)+"");
                        holder.btn.setBackgroundResource(R.mipmap.list_item_number_icon_sel);
                    } else {
                        holder.btn.setEnabled(true);
                        holder.btn.setText("");
                        holder.btn.setBackgroundResource(R.drawable.list_item_btn_meet);
                    }
                } else {
                    Log.d(TAG, "countDown:onDown:找不到view,可能是当前bean已经不在界面显示");
                }
            }

        });

    }

    /**
     * The OK button records action 2006 and opens PayActivity. FLAG_ACTIVITY_NEW_TASK is needed
     * because the start comes from the application context, not an activity. The cancel button has
     * no listener and just closes the dialog.
     */
    private void showRechargeDialog() {
        AlertDialog d = new AlertDialog.Builder(TaxiApp.getInstance()).setTitle(R.string.dialog_title)
                .setMessage(R.string.handle_error_recharge).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BehaviorUtil.putAction("2006", null);
                        Intent intent = new Intent(TaxiApp.getInstance(), PayActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        TaxiApp.getInstance().startActivity(intent);

                    }
                }).setNegativeButton(R.string.dialog_cancel, null).create();
        // Set before show() for the same reason as in createDialog.
        d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        d.show();

    }

    public BookBean getPlaying() {
        return playing;
    }

    public void setPlaying(BookBean playing) {
        this.playing = playing;
    }


    /**
     * Clears the order being handled; getPlaying returns null after this.
     */
    public void resetPlaying() {
        this.playing = null;
    }

    class ButtonBackgroundCutover implements Runnable {
        private Button button;
        private int count1 = 0;

        ButtonBackgroundCutover() {

        }

        public ButtonBackgroundCutover(Button button) {
            this.button = button;

        }

        @Override
        public void run() {

        }
    }
    /**
     * Four voice-button image resources, kept in a fixed order.
     */
    private int[] btn_images = new int[]{
            R.mipmap.vioce_btn_icon_nor,
            R.mipmap.vioce_btn_icon_nor1,
            R.mipmap.vioce_btn_icon_nor2,
            R.mipmap.vioce_btn_icon_nor3
    };
}
