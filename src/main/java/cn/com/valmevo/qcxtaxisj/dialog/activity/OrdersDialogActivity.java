/*
 * Shows a popup for one incoming order. It reads the order from the launching intent, fills the
 * card, and runs a two-phase countdown whose TimedTaskUtil ticks arrive in backResult. The order's
 * voice announcement starts the countdown when it finishes. A 3-second phase keeps the grab button
 * disabled, a 15-second phase enables it, and a second negative tick cancels the order. A tap
 * submits the acceptance through TaxiApp.bds and maps the returned code to a success path or a
 * toast plus voice message, while a broadcast receiver marks the order invalid when it is
 * withdrawn. The static context field lets asynchronous callbacks reach the live instance until
 * onDestroy clears it.
 */
package cn.com.valmevo.qcxtaxisj.dialog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.activity.BaseHomeActivity;
import cn.com.valmevo.qcxtaxisj.activity.NewOrderDetailActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.custom.AlertDialog;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.order.Adapter.OrderListAdapter;
import cn.com.valmevo.qcxtaxisj.receiver.RemoveView;
import cn.com.valmevo.qcxtaxisj.three.activity.PayActivity;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.BookAlarmUtil;
import cn.com.valmevo.qcxtaxisj.util.BookUtil;
import cn.com.valmevo.qcxtaxisj.util.BookVoiceEngin;
import cn.com.valmevo.qcxtaxisj.util.TimedTaskUtil;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersDialogActivity extends BaseHomeActivity implements
		View.OnClickListener, TimedTaskUtil.TimingTaskListener {
	private static final String TAG = OrdersDialogActivity.class
			.getSimpleName();
	/**
	 * Static handle to the live instance, set in initView and cleared in onDestroy; the accept
	 * callback's complete() checks it for null before use.
	 */
	public static OrdersDialogActivity context;
	public static int count = 0;
	public TextView btn_jiedan;
	private TextView btn_jishi;
	private ImageView backCancel;
	public TextView time, order_type, start_address, end_address, contentMsg,
			order_state;
	public TextView order_cancel;
	public ImageView iv_image;
	private View view;
	/**
	 * Created only in addToListData when no call is in progress and stays null otherwise, which is
	 * why every stop path checks it for null.
	 */
	public TimedTaskUtil mTimingTask;
	private CancelOrdersReceiver mReceiver;
	private BookBean mBookBean;
	/**
	 * The order whose announcement is currently playing, or null once its announcement has
	 * finished.
	 */
	private BookBean playing;
	private TextView order_price_msg;

	Handler handler = new Handler(Looper.getMainLooper());

	private static SimpleDateFormat bookDate = new SimpleDateFormat(
			"MM-dd HH:mm");

	@Override
	protected View initView() {
		Log.i(TAG, "initView1");
		context = this;
		Util.lightOn(context);
		Util.unlockKeyguard(context);

		// A missing or non-numeric animation switch is reset to "1", since parseInt throws on both
		// null and non-numeric text.
		try {
			Integer.parseInt(session.get("_animation_switch"));
		} catch (Exception e) {
			session.set("_animation_switch", "1");
		}
		count = 0;
		// Registered here and unregistered in onDestroy, so the cancel broadcast reaches this
		// popup for its whole lifetime.
		mReceiver = new CancelOrdersReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.valmevo.qcxtaxisj.dialog.cancel");
		this.registerReceiver(mReceiver, intentFilter);
		// Defaults to 0; initOrderData shows iv_image only when this is 1.
		ployType = getIntent().getIntExtra("ployType", 0);
		view = getLayoutInflater().inflate(R.layout.order_alert, null);

		time = (TextView) view.findViewById(R.id.time);
		order_type = (TextView) view.findViewById(R.id.order_type);
		order_state = (TextView) view.findViewById(R.id.order_state);
		start_address = (TextView) view.findViewById(R.id.start_address);
		end_address = (TextView) view.findViewById(R.id.end_address);
		btn_jiedan = (TextView) view.findViewById(R.id.btn_jiedan);
		iv_image = (ImageView) view.findViewById(R.id.iv_image);
		order_cancel = (TextView) view.findViewById(R.id.orderCancel);
		contentMsg = (TextView) view.findViewById(R.id.alertMsg);
		order_price_msg = (TextView) view.findViewById(R.id.order_price_msg);
		btn_jishi = (TextView) view.findViewById(R.id.btn_jishi);

		backCancel = (ImageView) view.findViewById(R.id.toobar_head);
		// Until the first countdown phase ends, the grab button shows the remaining seconds and
		// ignores taps; backResult switches it on.
		btn_jiedan.setText("3");
		btn_jiedan.setEnabled(false);
		// Must run after the views are bound, because it fills them and attaches their click
		// listeners.
		addToListData(getIntent());
		try {
			initRecourse();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

   /**
    * Result code of the latest accept request; -1 means there is nothing to act on, and complete()
    * then returns early.
    */
   private int isSuccess = -1; 
	@Override
	protected void initData() {
	}

	@Override
	protected void executeReq() {
	}

	@Override
	protected void handlerPassMsg(int target, Object obj) {
	}

	@Override
	protected void initRecourse() throws JSONException {
	}

	public int ployType = 0;

	/**
	 * Receives each tick from mTimingTask. A non-negative value is a remaining-seconds count,
	 * shown on btn_jiedan during the locked phase and on btn_jishi once grabbing is allowed. The
	 * first negative value unlocks and restyles the button and restarts the timer at 15 seconds. A
	 * later negative value, with the button already enabled, stops the timer, sends the cancel
	 * request and closes the popup.
	 */
	@Override
	public void backResult(int result) {
		if (result < 0) {
			if (!btn_jiedan.isEnabled()) {
				btn_jiedan.setText("抢单");
				btn_jiedan.setPadding(0, 0, 0, (int) (12 * density));
				btn_jiedan
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.order_alert_press));
				btn_jishi.setText("15");
				btn_jiedan.setEnabled(true);
				mTimingTask.setTotalSec(15);
			} else {
				mTimingTask.stopScroll();
				try {
					BehaviorUtil.putAction(
							"2004", null);
					cancelOrdersReq();
					cancelOperation();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (!btn_jiedan.isEnabled()) {
				btn_jiedan.setText(result + "");
			} else {
				btn_jishi.setText(result + "");
			}
		}
	}

	/**
	 * Only the new-pending action supplies an order; any other action still sets up the timer and
	 * listeners but leaves mBookBean null. If Util.isCalling reports true, the popup finishes
	 * without any of this setup.
	 */
	private void addToListData(Intent intent) {
		String action = intent.getAction();
			if (!Util.isCalling(context)) {
				if (action
						.equals("cn.com.valmevo.qcxtaxisj.book.new_pengding")) {
					try {
						mBookBean = (BookBean) intent
								.getSerializableExtra("order");
						// The countdown is not started here; the announcement's onFinish starts
						// it.
						addToVoiceEngin(mBookBean);
						initOrderData(mBookBean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mTimingTask = new TimedTaskUtil();
				mTimingTask.setTotalSec(3);
				mTimingTask.setHeartbeat(false);
				mTimingTask.setPerSecond(1000);
				btn_jiedan.setOnClickListener(this);
				order_cancel.setOnClickListener(this);
				backCancel.setOnClickListener(this);
				mTimingTask.setmListener(this);
			} else {
				finish();
			}
	}

	/**
	 * Registers the order with the shared voice engine. onStart records the book as playing only
	 * if it is still in TaxiApp.newOrderList (indexOf >= 0). onFinish clears playing and starts
	 * mTimingTask, which begins the 3-second locked phase. Both callbacks run their work through
	 * AsyncUtil.handle.
	 */
	protected void addToVoiceEngin(BookBean added) {
		BookVoiceEngin.getInstance().addVoice(added,
				new BookVoiceEngin.VoiceListener() {
					@Override
					public void onStart(final BookBean book) {
						AsyncUtil
								.handle(new LoadCallback<Void>() {
									@Override
									public void handle(Void result) {
										int pos = TaxiApp.newOrderList
												.indexOf(book);
										if (pos >= 0) {
											playing = book;
										}
									}
								}, null);
					}

					@Override
					public void onFinish(final BookBean book) {
						AsyncUtil
								.handle(new LoadCallback<Void>() {
									@Override
									public void handle(Void result) {
										playing = null;
										mTimingTask.startScroll();
									}
								}, null);
					}
				});
	}

	/**
	 * Fills the card. type is bookType modulo 2, so even values give 0 (ordinary, metered) and odd
	 * values give 1 (reservation with its time). A null bookType leaves type at -1 and nothing is
	 * filled; in Java a negative odd value also yields -1. Seat numbers 0 or 4 use the ordinary or
	 * reservation layout and 1 to 3 the carpool layout. An order ployType of 1 takes the
	 * instant-order branch instead of either. Exceptions reach addToListData, which prints them.
	 */
	private void initOrderData(BookBean order) throws Exception {
		if (order != null) {
			int type = -1;
			if (order.getBookType() != null) {
				type = order.getBookType() % 2;
			}
			if (type != -1) {
				String bookDateString = BookUtil.getBookDate(order);
				if (order.getPloyType() == 1) {

					if (order_type != null) {
						order_type.setText("即时订单");
					}
					end_address.setText(order.getEndAddress());
				} else {
					String seatNum = order.getSeatNum();
					if (seatNum.equals("0") || seatNum.equals("4")) {
						order_type.setText(type == 0 ? "普通订单" : "预约订单");
						if (type == 0) {
							order_price_msg.setText("打表计费");
						} else {
							order_price_msg.setText("预约时间：" + bookDateString);
						}
						end_address.setText(order.getEndAddress());
					} else if (seatNum.equals("1") || seatNum.equals("2")
							|| seatNum.equals("3")) {
						// forecastPrice is in hundredths: "2550" becomes 25.5 before the 0.00
						// pattern is applied. A non-integer string leaves the price line
						// unchanged.
						String forecastPrice = order.getForecastPrice();
						if (Util.isInteger(forecastPrice)) {
							int p = Integer.valueOf(forecastPrice);
							order_price_msg.setText("一口价"
									+ Util.getDecimal("0.00", false, p / 100.0) + "元");
						}
						order_type.setText("拼车订单");
						end_address.setText(order.getEndAddress());
					}
				}
				if (ployType == 1) {
					iv_image.setVisibility(View.VISIBLE);
				} else {
					iv_image.setVisibility(View.GONE);
				}
				order_state.setText(OrderListAdapter.getOrderState(order));
				start_address.setText(order.getStartAddress());
				end_address.setText(order.getEndAddress());
				// Start coordinates are truncated with intValue, and the distance call takes
				// longitude before latitude for both points.
				int ck_lat = order.getStartLatitude().intValue();
				int ck_lng = order.getStartLongitude().intValue();
				float f = (float) Util.getBaiduMapsDistance(
						TaxiApp.getInstance().lng, TaxiApp.getInstance().lat,
						ck_lng, ck_lat);
				DecimalFormat mFormate;
				// From 1000 up the distance is shown in kilometres with one decimal (1534 gives
				// 1.5); below that it is shown in whole metres (820 gives 820).
				if (f > 1000 || f == 1000) {
					mFormate = new DecimalFormat("0.0");
					contentMsg.setText("距你" + mFormate.format(f / 1000) + "公里");
				} else {
					mFormate = new DecimalFormat("0");
					contentMsg.setText("距你" + mFormate.format(f) + "米");
				}
			}
		}

	}

	/**
	 * The back key does nothing, so the popup closes only through its cancel controls, the
	 * countdown or an accept outcome.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * The header image and the cancel text behave the same: they record the action, send the
	 * cancel request, then close the popup.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.toobar_head:
			try {
				BehaviorUtil.putAction("2004",
						null);
				cancelOrdersReq();
				cancelOperation();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_jiedan:
			doReceive(mBookBean);
			break;
		case R.id.orderCancel:
			try {
				BehaviorUtil.putAction("2004",
						null);
				cancelOrdersReq();
				cancelOperation();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Submits the acceptance. The session must hold a numeric _TAXI_ID, or parseLong throws before
	 * any request is sent, and order must be non-null. handle stores the server code, error
	 * reports transport or server failures, and complete acts on the stored code.
	 */
	protected void doReceive(final BookBean order) {
		BehaviorUtil.putAction(
				"2003", null);
		showLoadingDialog("正在提交接单数据，请稍后...");
		SessionAdapter session = TaxiApp.self.session;
		Long replyerId = Long.parseLong(session.get("_TAXI_ID"));
		String replyerPhone = session.get("_TAXI_PHONE");
		String replyerCompany = session.get("_TAXI_COMPANY");
		String replyerName = session.get("_TAXI_NAME");
		String replyerNumber = session.get("_TAXI_NUMBER");
		String token = session.get("_token");
		TaxiApp.bds.handleBook(replyerId, order.getId(), replyerPhone,
				1, replyerCompany, replyerName,
				replyerNumber, TaxiApp.self.lng,
				TaxiApp.self.lat, order.getBookType().intValue(), token,
				new LoadCallback<Integer>() {

					@Override
					public void handle(Integer result) {
						// A 501 is handled at once and reset to -1, so complete() skips its
						// switch.
						isSuccess = result.intValue();
						if (501 == result.intValue()) {
							Util.validationFail(context, context.getResources()
									.getString(R.string.vFails));
							isSuccess = -1;
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void error(Throwable t) {
						// Only an ETException with code 3 opens the recharge dialog. Other
						// failures toast and speak the failure, and a non-ETException also
						// requests the driver's active orders with an empty handler.
						if (t instanceof ETException) {
							if (((ETException) t).errorCode == 3) {
								// 余额不足
								showRechargeDialog();
								TaxiApp.getPlayer().playVoice("接单失败");
							} else {
								String msg = t.getMessage();
								TaxiApp.getPlayer().playVoice("接单失败");
								ToastUtil
										.show(TaxiApp.getInstance(), "接单失败");
							}
						} else {
							TaxiApp.getPlayer().playVoice("接单失败");
							ToastUtil.show(TaxiApp.getInstance(), "接单失败");
							TaxiApp.bds.getActiveBookList(TaxiState.Driver.id,
									new LoadCallback<Result<List<BookBean>>>() {

										@Override
										public void handle(
												Result<List<BookBean>> bbLists) {
										}
									});
						}
					}

					@Override
					public void complete() {
						super.complete();
						// The UI change notice and the loading-dialog dismissal happen on every
						// completion, failures included.
						EventBus.getInstance().notifyObservers(
								"book_state_change_UI");
						if (context != null)
							context.cancelLoadingDialog();
						Log.i(TAG, order.getId()+ " isSuccess ： " + isSuccess);
						if (isSuccess == -1){
							return;
						}
						// Code 0 is success. Each other listed code toasts and speaks its reason
						// through alertAndAudio, which posts RemoveView one second later. Unlisted
						// codes do nothing.
						switch (isSuccess) {
						case 0:
							jiedanSuc(order);
							break;
						case 18:
							alertAndAudio("司机不存在");
							break;
						case 20:
							alertAndAudio("你有正在执行的订单，不能接即时单。");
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
						case 19:
							alertAndAudio("您还未通过审核,暂时不能接单");
							break;
						case 501:
							Util.validationFail(context, context.getResources()
									.getString(R.string.vFails));
							break;
						default:
						}

					}
				});
	}

	/**
	 * Stops the countdown and announces success. It then finishes any open detail screen, sets the
	 * order's alarms, broadcasts the state change, and opens the detail screen with the order at
	 * state 5.
	 */
	private void jiedanSuc(BookBean order) {
		if (mTimingTask != null) {
			mTimingTask.stopScroll();
		}
		ToastUtil.show(TaxiApp.getInstance(), "接单成功，请尽快与乘客联系");
		if (TaxiApp.isVoiceTTSPlayer) {
			TaxiApp.getPlayer().playVoice("接单成功，请尽快与乘客联系");
		}
		// 跳转到订单详情
		if (NewOrderDetailActivity.self != null) {
			NewOrderDetailActivity.self.finish();
		}
		if (order != null) {
			// Alarm times are millisecond offsets from the use time: 1800000 is 30 minutes before
			// and 1500000 is 25 minutes after. The earlier alarm is set only if that moment is
			// still in the future; the later one is always set.
			long finishTime = order.getUseTime().getTime() - 1800000;
			long cancelTime = order.getUseTime().getTime() + 1500000;
			if (finishTime > new Date().getTime())
				BookAlarmUtil.set(TaxiApp.getInstance(), true, finishTime,
						order.getId());
			BookAlarmUtil.set(TaxiApp.getInstance(), true, cancelTime,
					order.getId());
		}
		// 接单成功广播
		sendBroadcast(new Intent("cn.com.valmevo.qcxtaxisj.book.state_change"));
		intent = new Intent(context, NewOrderDetailActivity.class);
		try {
			// A null or non-numeric book number makes parseInt throw, so the call number falls
			// back to 0.
			order.setCall_number(Integer.parseInt(order.getBookNum()));
		} catch (Exception e) {
			order.setCall_number(0);
		}
		order.setBookState(5);
		intent.putExtra("order", order);
		intent.putExtra("target", 0);
		context.startActivity(intent);
	}

	/**
	 * Handles the cancel broadcast. It shows the broadcast's message, disables the grab button as
	 * invalid, stops the timer, and posts RemoveView for the order after 2 seconds. The intent
	 * must carry extras, since getExtras() is dereferenced directly.
	 */
	public class CancelOrdersReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			Bundle b = data.getExtras();
			String message = b.getString("message");
			if (contentMsg != null) {
				contentMsg.setText(message);
			}
			if (btn_jiedan != null) {
				btn_jiedan.setText("无效");
				btn_jiedan.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_alert_btn));
				btn_jiedan.setEnabled(false);// 不可用
			}
			if (mTimingTask != null) {
				mTimingTask.stopScroll();
			}
			handler.postDelayed(new RemoveView(mBookBean), 2 * 1000);
		}
	}

	/**
	 * Dismisses the loading dialog before the static context is cleared. It also empties the
	 * global newOrderList and stops the voice engine, so pending orders do not outlive this popup.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		count = 0;
		context.cancelLoadingDialog();
		if (mTimingTask != null) {
			mTimingTask.stopScroll();
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		context = null;
		TaxiApp.newOrderList.clear();
		BookVoiceEngin.getInstance().stop();
	}

	/**
	 * Sends a cancelBook request over XTCPUtil with the driver id and the book id, and skips it
	 * when either is null. The call returns before any reply, and callers finish the activity
	 * straight after. onComplete posts RemoveView for the order one second later.
	 */
	private void cancelOrdersReq() throws JSONException {
		long bookid = 0l;
		if (mBookBean.getId() != null) {
			bookid = mBookBean.getId();
		} else {
			bookid = -1l;
		}
		if (bookid != -1l && TaxiState.Driver.id != null) {
			JSONObject paramObj = new JSONObject();
			paramObj.put("action", "scheduleAction");
			paramObj.put("method", "cancelBook");
			paramObj.put("id", TaxiState.Driver.id);
			paramObj.put("book", mBookBean.getId());
			XTCPUtil.send(1l, paramObj, new XTCPUtil.XNetCallback() {

				@Override
				public void onStart() {
					Log.i(TAG, "onStart");
				}

				@Override
				public void onSuc(String result) {
					Log.i(TAG, "onSuc->" + result);
				}

				@Override
				public void onComplete() {
					Log.i(TAG, "onComplete");
					handler.postDelayed(new RemoveView(mBookBean), 1 * 1000);
				}

				@Override
				public void error(Throwable e, int errorCode) {
					Log.i(TAG, "error");
				}
			});
		}
	}

	/**
	 * Toasts the message and speaks it only when TaxiApp.isVoiceTTSPlayer is set. It then posts
	 * RemoveView for the current order after one second.
	 */
	private void alertAndAudio(String msg) {
		ToastUtil.show(context, msg);
		if (TaxiApp.isVoiceTTSPlayer) {
			TaxiApp.getPlayer().playVoice(msg);
		}
		handler.postDelayed(new RemoveView(mBookBean), 1 * 1000);
	}

	/**
	 * Built on the application context rather than this activity and given the system alert window
	 * type. The positive button starts PayActivity with FLAG_ACTIVITY_NEW_TASK, which a start from
	 * a non-activity context requires.
	 */
	private void showRechargeDialog() {
		AlertDialog d = new AlertDialog.Builder(TaxiApp.getInstance())
				.setTitle(R.string.dialog_title)
				.setMessage(R.string.handle_error_recharge)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								BehaviorUtil
										.putAction(
												"2006",
												null);
								Intent intent = new Intent(TaxiApp
										.getInstance(), PayActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								TaxiApp.getInstance().startActivity(intent);
							}
						}).setNegativeButton(R.string.dialog_cancel, null)
				.create();
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		d.show();
	}

	/**
	 * Stops the countdown, empties the shared order list and destroys the shared player before
	 * finishing; onDestroy then clears the list again and stops the voice engine.
	 */
	private void cancelOperation() {
		count = 0;
		if (mTimingTask != null) {
			mTimingTask.stopScroll();
		}
		TaxiApp.newOrderList.clear();
		TaxiApp.getPlayer().onDestroy();
		this.finish();
	}
}
