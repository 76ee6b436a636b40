/*
 * Handles the new pending-order broadcast when no phone call is active. It loads the order by id
 * from TaxiApp.bds, wakes and unlocks the screen, fills a system-level dialog with time, price,
 * trip and pickup distance, and speaks a summary. Accepting runs a confirm dialog and then
 * TaxiApp.bds.handleBook. That call's callback stores the server code in isSuccess from handle()
 * and acts on it in complete(): it sets reminder alarms, refreshes list adapters and tabs, and
 * calls the passenger. A Handler-driven countdown closes the order dialog when the broadcast's
 * timeout runs out.
 */
package cn.com.valmevo.qcxtaxisj.receiver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.MenuFragment;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TabGroup;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.adapter.TabAdapter;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.order.activity.NewOrderDetail;
import cn.com.valmevo.qcxtaxisj.three.activity.PayActivity;
import cn.com.valmevo.qcxtaxisj.util.BookAlarmUtil;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewOrderReceiver extends BroadcastReceiver {
	/**
	 * Set to the application context on each broadcast; the click listeners and showRechargeDialog
	 * use it after onReceive has returned.
	 */
	public  Context context;
	/**
	 * Reset to 0 on each order broadcast and not changed in the loop, so every order loaded there
	 * is assigned to book.
	 */
	private static int count = 0;
	
	private BookBean book;
	
	/**
	 * Accumulates the spoken summary; onReceive appends to it, and on the audio branch a
	 * background thread appends too.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Starts at -1; handle() overwrites it with the server code and complete() only proceeds when
	 * it is 0.
	 */
	private int isSuccess = -1;	//判断接单返回结果
	
	/**
	 * Label for the price mode, set in the price switch and read when the spoken text is built;
	 * stays null for price modes other than 0 and 1.
	 */
	public String priceType;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		this.context = context.getApplicationContext();
		final String action = intent.getAction();
		// Any other action, or a broadcast that arrives during a phone call, is ignored; the
		// intent is expected to carry an action.
		if(action.equals("cn.com.valmevo.qcxtaxisj.book.new_pengding")&&!Util.isCalling(context)){
			count = 0;
			// The ids extra must be present for the loop below; timeout is in milliseconds (0 if
			// absent), and ployType 1 selects the assigned-ride wording.
			final long[] ids = intent.getLongArrayExtra("ids");
			long timeout = intent.getLongExtra("timeout", 0);
			int ployType = intent.getIntExtra("ployType", 0);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Lookup stops at the first id that has no stored order or whose load throws; the
			// dialog below is only built when book is non-null.
			for (int i = 0; i < ids.length; i++) {
				BookBean order = null;
				try {
					order = TaxiApp.bds.getPendingBookById(ids[i]);
					if(order==null)		//判断订单是否存在
						break; 
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				if(count==0)
					book= order;
			}
			System.out.println("order detail book bean is null ? -----" + (book==null));
			if(book!=null){
				// Wakes the screen and dismisses the keyguard so the driver can see the
				// system-alert dialog.
				Util.lightOn(context);
				Util.unlockKeyguard(context);
				
				final android.app.AlertDialog dialog = new AlertDialog.Builder(context).create();
				View view = LayoutInflater.from(context).inflate(R.layout.new_order_dialog_view, null);
				
				TextView date = (TextView) view.findViewById(R.id.dialog_time);
				TextView distance = (TextView) view.findViewById(R.id.dialog_distance);
				TextView units = (TextView)view.findViewById(R.id.dialog_distance_units);
				TextView price = (TextView) view.findViewById(R.id.dialog_price);
				TextView start = (TextView) view.findViewById(R.id.dialog_start_address);
				TextView end = (TextView) view.findViewById(R.id.dialog_end_address);
				TextView punits = (TextView) view.findViewById(R.id.dialog_price_units);
				TextView ydistance = (TextView) view.findViewById(R.id.dialog_your_distance);
				TextView yunits = (TextView) view.findViewById(R.id.dialog_your_distance_units);
				TextView countdown = (TextView) view.findViewById(R.id.dialog_countdown);
				
				View detail = view.findViewById(R.id.detail_view);
				
				View receiveOrders = view.findViewById(R.id.receive_orders);
				View receiveCancel = view.findViewById(R.id.receive_cancel);
				
				String carType = null;
				// Book type -1 is an immediate ride; every other type is treated as a reservation,
				// and its use time is rewritten with 年/月/日 and 点/分 markers, so a time part of
				// 09:05 becomes 09点05分.
				switch (book.getBookType()) {
					case -1:
						date.setText("马上用车");
						carType = "即时打车";
						break;
					default:
						String time = format.format(book.getUseTime()); 
						String[] strs = time.split(" ");
						String[] dates = strs[0].split("-");
						Calendar c = Calendar.getInstance();
						int y = c.get(Calendar.YEAR);
						int m = c.get(Calendar.MONTH) + 1;
						int d = c.get(Calendar.DATE);
						String hourMin = "";
						if(strs!=null&&strs.length>1&&strs[1]!=null) {
							String[] h_m = strs[1].split(":");
							if(h_m!=null && h_m.length>1){
								hourMin = h_m[0]+"点"+h_m[1]+"分";
							}else{
								hourMin = h_m[0]+"点";
							}
						}
						date.setText(dates[0]+"年"+dates[1]+"月"+dates[2]+"日 "+hourMin);
						carType = "预约打车";
						break;
				}
				
				// Price -1 means a metered fare: the price shows 扣表 and its unit is hidden.
				// Otherwise mode 0 shows a surcharge with a leading + (price 5 shows +5) and mode
				// 1 shows the total. Other modes leave the price view and priceType unchanged.
				switch(book.getPriceMode()){
				case 0:
					if (book.getPrice().equals(-1)) {
						price.setText("扣表");
						punits.setVisibility(View.GONE);
					} else { 
						price.setText("+"+book.getPrice());
					}
					priceType = "加价";
					break;
				case 1:
					if (book.getPrice().equals(-1)) {
						price.setText("扣表");
						punits.setVisibility(View.GONE);
					} else {
						price.setText(book.getPrice()+"");
					}
					priceType = "总价";
					break;
				}
								
				start.setText(book.getStartAddress());
				if(!"".equals(book.getEndAddress())&&book.getEndAddress()!=null)
					end.setText(book.getEndAddress());					
				
				// The forecast distance is metres stored as text and must parse as a number. Below
				// 1000 it is shown unchanged in 米; otherwise it is divided by 1000, so 2500 shows
				// 2.5 公里.
				double dis = Double.parseDouble(book.getForecastDistance());
				if(dis<1000){
					units.setText("米");
					distance.setText(dis+"");
				}else{
					units.setText("公里");
					double dou = dis/1000.0;
					distance.setText(dou+"");
				}
				
				// The start coordinates are whole millionths of a degree, as the distance call takes them. The
				// result is shown in whole kilometres, so 1800 m shows as "1" 公里.
				int dist = (int) Util.getDistance(TaxiApp.getInstance().lng, TaxiApp.getInstance().lat,
						book.getStartLongitude().intValue(),book.getStartLatitude().intValue());
				
				if(dist<1000){
					ydistance.setText(dist+"");
					yunits.setText("米");
				}else{
					int dou = dist/1000;
					ydistance.setText(dou+"");
					yunits.setText("公里");
				}
				
				// An immediate ride opens the spoken text with the assigned or nearby label,
				// chosen by ployType; a reservation opens with the formatted date. Both add the
				// route, and the end point only when it is non-empty.
				if("即时打车".equals(carType)){
					if(ployType == 1){
						buffer.append("指派用车，");
					}else{
						buffer.append("附近马上用车，");
					}
					buffer.append("从"+start.getText());
					if(book.getEndAddress()!=null&&!"".equals(book.getEndAddress()))
						buffer.append("到").append(end.getText());
				}else{
					Log.i("NewOrderReceiver", "date.getText="+date.getText());
					buffer.append("预约打车"+date.getText()+",");
					buffer.append("从"+start.getText());
					if(book.getEndAddress()!=null&&!"".equals(book.getEndAddress()))
						buffer.append("到").append(end.getText());
				}
				// A positive price adds the label and the amount in 元, e.g. 加价5元 in mode 0. -1
				// adds the metered phrase, and 0 or any other negative adds nothing.
				if(book.getPrice()>0){
					buffer.append(priceType).append(book.getPrice()).append("元。");
				}else if(book.getPrice().equals(-1)){
					buffer.append("扣表过去，");
				}
								
				// When the order's audio name resolves to a file, the pickup distance is appended
				// and the text is spoken on a new thread. Otherwise the route and the distance are
				// appended and the text is spoken here. The distance views were filled above, so
				// both branches read final text.
				if (!("".equals(book.getAudioName()))
						&&!"".equals(UtilData.getFile(book.getAudioName())) && book.getAudioName() != null&&UtilData.getFile(book.getAudioName())!=null) {
					new Thread() {	
						public void run() {
							buffer.append("，距乘客上车" + ydistance.getText() + yunits.getText());
							TaxiApp.getPlayer().playVoice(buffer.toString());
						}
					}.start();
				} else {
					buffer.append("从"+start.getText());
					if(book.getEndAddress()!=null&&!"".equals(book.getEndAddress()))
						buffer.append("到").append(end.getText());
					buffer.append("，距乘客上车" + ydistance.getText() + yunits.getText());
					TaxiApp.getPlayer().playVoice(buffer.toString());
				}
				
				// Closes the dialog and opens NewOrderDetail with the order as the "order" extra;
				// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application,
				// not an Activity.
				detail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(NewOrderReceiver.this.context, NewOrderDetail.class);
						intent.putExtra("order", NewOrderReceiver.this.book);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						TaxiApp.getInstance().startActivity(intent);
					}
				});
				
				dialog.setView(view);
				receiveOrders.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						boolean can = true;
						// Refuses the order while any handled order has book type 1 or 2; an empty
						// handled list lets it through.
						for(BookBean b : TaxiApp.handledList) {
							if(b.getBookType() == 1 || b.getBookType() == 2) {
								can = false;
								break;
							}
						}
						if(!can) {
							ToastUtil.show(context, "有未完成的订单,不能再次接单");
						} else {
							final AlertDialog confirm = new AlertDialog.Builder(TaxiApp.getInstance()).create();
							View confirmView = LayoutInflater.from(TaxiApp.getInstance()).inflate(R.layout.new_order_confirm_dialog_view, null);
							View dailog_confirm = confirmView.findViewById(R.id.dialog_confirm);
							View dailog_cancel = confirmView.findViewById(R.id.dialog_cancel);
							confirm.setView(confirmView);
							// TYPE_SYSTEM_ALERT lets a dialog built on the application context
							// appear over other apps (it needs the system-alert-window
							// permission). The order and progress dialogs use the same window
							// type.
							confirm.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							if(TaxiApp.isVoiceTTSPlayer)
								TaxiApp.getPlayer().playVoice("您确定接单吗？");
							dailog_confirm.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									confirm.dismiss();				
									final ProgressDialog load = new ProgressDialog(context);
									load.setMessage("正在提交数据，请稍后...");
									load.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
									load.show();
									SessionAdapter session = TaxiApp.self.session;
									// Driver identity comes from the session, and _TAXI_ID has to
									// hold a decimal number for parseLong.
									Long replyerId = Long.parseLong(session.get("_TAXI_ID"));
									String replyerPhone = session.get("_TAXI_PHONE");
									String replyerCompany = session.get("_TAXI_COMPANY");
									String replyerName = session.get("_TAXI_NAME");
									String replyerNumber = session.get("_TAXI_NUMBER");
									String token = session.get("_token");
									// Submits the acceptance for book with the session values, the
									// driver's current coordinates and the order's book type; the
									// three callback methods communicate through isSuccess.
									TaxiApp.bds.handleBook(replyerId,book.getId(), replyerPhone,1, replyerCompany, replyerName,replyerNumber,TaxiApp.self.lng, TaxiApp.self.lat, book.getBookType(),token,
										new LoadCallback<Integer>() {
											@Override
											public void onStart() {}
											
										@Override
										public void complete() {
											super.complete();
											load.dismiss();
											// The app counts as running when one of up to 100
											// running tasks has both its top and base activity in
											// this package; only then are the in-app lists and
											// tabs refreshed.
											ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
											List<ActivityManager.RunningTaskInfo> list = mAm.getRunningTasks(100);
											boolean isAppRunning = false;
											for (ActivityManager.RunningTaskInfo info : list) {
										        if (info.topActivity.getPackageName().equals("cn.com.valmevo.qcxtaxisj") && info.baseActivity.getPackageName().equals("cn.com.valmevo.qcxtaxisj")) {
										            isAppRunning = true;
										            break;
										        }
										    }
											System.out.println("new order receive isAppRunning："+isAppRunning);
											if(isSuccess == 0){
												// Reminders go 30 minutes before the use time, only
												// if that moment is still ahead, and always 25
												// minutes after it. For a 14:00 use time accepted at
												// 13:00 both 13:30 and 14:25 are set; accepted at
												// 13:45, only 14:25 is set.
												long triggerAtTime = book.getUseTime().getTime() - 1000*60*30;
												long triggerAtTime2 = book.getUseTime().getTime() + 1000*60*25;
												if(triggerAtTime>(new Date()).getTime()) //提醒时间尚未到达才设置
													BookAlarmUtil.set(TaxiApp.getInstance(), true, triggerAtTime,book.getId());
												BookAlarmUtil.set(TaxiApp.getInstance(), true, triggerAtTime2,book.getId());
												if(isAppRunning){
													System.out.println("isAppRunning intent is " + isAppRunning);
													
													// Reloads the pending list, pushes it into the order
													// tab's adapter and updates the tab-1 badge when
													// that view exists.
													TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
													TabAdapter.orderAdapter.onRefreshData(TaxiApp.pendingList);
													TabAdapter.orderAdapter.notifyDataSetChanged();
													if(TabGroup.tab1Number!=null){
														TabGroup.tab1Number.setText(TaxiApp.pendingList.size()+"");
													}
													
													TaxiApp.bds.makeBookHighLight(book.getId(), true);

													
													// Reloads handled orders by use time and finds the
													// accepted order with equals; -1 means it is absent,
													// and then no selection extra is sent.
													TaxiApp.handledList = TaxiApp.bds.getHandledListByUseTime();
													int index = TaxiApp.handledList.indexOf(book);
													TabAdapter.twoAdapter.onRefreshData(TaxiApp.handledList);
													TabAdapter.twoAdapter.notifyDataSetChanged();
													
													MenuFragment.setNumber(TaxiApp.handledList.size()+"");
													
														// Brings TabGroup forward on page 1 with the
														// accepted order selected; SINGLE_TOP reuses an
														// instance that is already on top.
														Intent intent = new Intent(context, TabGroup.class);
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
														intent.putExtra("setCurrentItem", 1);
														if(index != -1)
															intent.putExtra("setSelection", index);
														context.startActivity(intent);

												}
												// The toast, the optional voice prompt and the
												// passenger call happen on success whether or not
												// the app was found running.
												ToastUtil.show(TaxiApp.getInstance(), "接单成功！");
												if(TaxiApp.isVoiceTTSPlayer)
													TaxiApp.getPlayer().playVoice("接单成功");
												//直接呼叫乘客
												Util.isCall(context,book.getPassengerPhone(),true,isSuccess);
											}
										}
										@Override
										public void error(Throwable e) {
											// Error code 3 opens the recharge prompt. Failures
											// that are not ETException re-fetch the active orders
											// to refresh the UI; complete() closes the progress
											// dialog in every case.
											if(e instanceof ETException){
												load.dismiss();
												int errorCode = ((ETException)e).errorCode;
												if(errorCode == 3) { //余额不足
													showRechargeDialog();
													TaxiApp.getPlayer().playVoice("接丹失败");
												} else {
													e.getMessage();
													TaxiApp.getPlayer().playVoice("接丹失败");
													ToastUtil.show(TaxiApp.getInstance(), "接单失败");
												}
											} else {
												TaxiApp.bds.getActiveBookList(TaxiState.Driver.id, new LoadCallback<Result<List<BookBean>>>() {
													@Override
													public void handle(Result<List<BookBean>> param) {
														if(param.ok()){
															EventBus.getInstance().notifyObservers("book_state_change_UI");
														}
													}
												});
											}
										}
										@Override
										public void handle(Integer param) {
											// Stores the server code for complete(); 501
											// additionally shows the validation-failure message.
											isSuccess = param;
											if(501==param){
												Util.validationFail(context,context.getResources().getString(R.string.vFails));
											}											
										}
									});
								    }
								});
								
								dailog_cancel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										confirm.dismiss();
									}
								});
								confirm.show();
							}							
						}
					});
					
					receiveCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});	
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.show();		
					handler.postDelayed(new dialogDismissThread(dialog,timeout,countdown), 10);
				}
			}
	}
	
	/**
	 * Created with the receiver, so the countdown runs on the looper of the thread that built it.
	 */
	Handler handler = new Handler();
	
	/**
	 * Counts the order dialog down once per second. The first run comes 10 ms after show; each run
	 * lowers the seconds, shows them as (Ns), and at 0 or below dismisses the dialog instead of
	 * reposting.
	 */
	class dialogDismissThread implements Runnable{
		private AlertDialog dialog;
		private int timeout;
		private TextView countdown;
		dialogDismissThread(){

		}
		public dialogDismissThread(AlertDialog dialog,long timeout,TextView countdown){
			this.dialog = dialog;
			// The cast applies before the division, so 30000 ms gives 30 and the first tick shows
			// (29s). Any timeout under 1000 gives 0, and the dialog closes on the first tick.
			this.timeout = (int)timeout/1000;
			this.countdown = countdown;
		}
	
		@Override
		public void run() {			
			timeout--;
			countdown.setText("("+timeout+"s)");
			if(timeout<=0) //是否超时
				dialog.dismiss();
			else
				handler.postDelayed(this, 1000);
		}
		
	}
	

	/**
	 * The positive button opens PayActivity in a new task and the negative button only closes the
	 * dialog; it is built on the application context held in the context field.
	 */
	private void showRechargeDialog() {
		new cn.com.valmevo.qcxtaxisj.custom.AlertDialog.Builder(context)
		.setTitle(R.string.dialog_title)
		.setMessage(R.string.handle_error_recharge)
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, PayActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}).setNegativeButton(R.string.dialog_cancel, null).show();
	}
	
}
