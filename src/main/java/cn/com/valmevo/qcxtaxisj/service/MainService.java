/*
 * Runs the driver app's background work. On create it wires UDP push handlers, periodic loop jobs,
 * a city-switch receiver, a connectivity receiver and two event-bus observers. The first start
 * command that carries an intent starts the UDP channel and location service, and may reload the
 * order lists. An early location result can trigger a lookup of the city's server, which rewrites
 * the Config addresses and posts net_change codes. An online timer driven through MyHandler counts
 * seconds into the static totalSecond and saves it under "totalSecond"; onDestroy unwinds the
 * registrations and clears the started flag.
 */
package cn.com.valmevo.qcxtaxisj.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.activity.NewOrderDetailActivity;
import cn.com.valmevo.qcxtaxisj.activity.WelcomeActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.Config;
import cn.com.valmevo.qcxtaxisj.common.Const;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.LoopCallback;
import cn.com.valmevo.qcxtaxisj.common.LoopService;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.common.SntpClient;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.deltaupdate.DeltaUpdate;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.fragment.NewOrderDetailFragment;
import cn.com.valmevo.qcxtaxisj.interfaces.GeneServicesListener;
import cn.com.valmevo.qcxtaxisj.notify.BookStateChangeNotifier;
import cn.com.valmevo.qcxtaxisj.notify.DingDanShenheNotifier;
import cn.com.valmevo.qcxtaxisj.notify.MsgNotifier;
import cn.com.valmevo.qcxtaxisj.notify.ParamNotifier;
import cn.com.valmevo.qcxtaxisj.notify.SendNotfier;
import cn.com.valmevo.qcxtaxisj.notify.YuYueAlertNotifier;
import cn.com.valmevo.qcxtaxisj.notify.ZhiPaiNotifer;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BookUtil;
import cn.com.valmevo.qcxtaxisj.util.LocalPreference;
import cn.com.valmevo.qcxtaxisj.util.TimeTool;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import com.baidu.location.BDLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台服务
 */
public class MainService extends Service {


	private final String TAG = MainService.class.getSimpleName();
	/**
	 * The looper is taken from the thread that constructs the service, so work posted through
	 * mHandler, including the Timer ticks, is handled on that thread rather than on the Timer's
	 * own thread.
	 */
	private Looper looper = Looper.myLooper();
	private MyHandler mHandler = new MyHandler(looper);

	/**
	 * Static so other classes can reach them; each onCreate replaces both instances.
	 */
	public static UdpChannelService udpChannelService;
	public static LocationService locationService;
	/**
	 * 计时器
	 */
	private Timer timer = null;
	/**
	 * 任务，计时表达式
	 */
	private TimerTask task = null;

	/**
	 * Recomputed from totalSecond on every tick and used only for the rest reminder and the
	 * polling checks.
	 */
	private int hourNum = 0;
	private int minuteNum = 0;
	private int secondNum = 0;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set only by validateTime's callback; while it stays false, each callback posts the
	 * time-correction toast.
	 */
	private boolean validatedTime = false;
	/**
	 * Gates the location callback: set when the service starts and again by switch event 3,
	 * cleared once a server lookup or a -3 failure is posted.
	 */
	private boolean isLocation = false;
	/**
	 * Counts gated location callbacks and is not reset in this class, so after event 3 re-arms
	 * isLocation with locIndex above 5, the next callback with an errorCode other than 1 posts
	 * net_change -3 at once.
	 */
	private int locIndex = 0;

	/**
	 * Seconds online; startScroll restores it from preferences, and it is saved again on stop, on
	 * destroy and on a reset.
	 */
	public static long totalSecond = 0;

	/**
	 * Static, so it survives the service instance; onStartCommand ignores later starts until
	 * onDestroy resets it.
	 */
	private static boolean started = false;
	public static MainService self;
	/**
	 * The same id is used to post and to cancel, so one status notification is kept at a time.
	 */
	private static int Notification_ID_BASE = 110;
	private NetReceiver netReceiver;
	LoopService loopService;
	SessionAdapter session;
	private CitySwitchReceiver citySwitchReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate->");
		self = this;
		session = new SessionAdapter(self);
		// A failure in any step skips the steps after it, but the Throwable is caught so creation
		// itself does not crash.
		try {
			udpChannelService = new UdpChannelService();
			locationService = new LocationService(this);
			registPushNotifier();
			initLoopService(TaxiState.state);
			registReceiver();
			EventBus.getInstance().addObserver("finish", finishListener);
			EventBus.getInstance().addObserver("taxi_online_time_length_switch", switchListener);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 验证服务器返回的时间，判断系统时间是否和服务器有偏差
	 */
	private void validateTime() {
		// Asks an NTP server for the time off the main thread with a 5 second timeout; any failed
		// request yields 0.
		AsyncUtil.goAsync(new Callable<Long>() {
			@Override
			public Long call() throws Exception {
				SntpClient client = new SntpClient();
				// 服务端时间
				if (client.requestTime("pool.ntp.org", 5 * 1000)) {
					return client.getNtpTime();
				}
				return 0L;
			}
		}, new LoadCallback<Long>() {
			@Override
			public void handle(Long serverTime) {
				if (!validatedTime) {
					// Message what=5 makes MyHandler show the time-correction toast, once per
					// callback while validatedTime is false.
					Message msg = mHandler.obtainMessage(5, 1, 1, "");
					mHandler.sendMessage(msg);
					// 本地时间
					Calendar now = Calendar.getInstance();
					long localTime = now.getTimeInMillis();
					if (serverTime != 0L) {
						// 时间相差10min之内，则认为没偏差
						if (Math.abs(serverTime - localTime) >= 600 * 1000) {
							Log.i(TAG, "validatedTime1");
							validatedTime = true;
						}
					}
				}
			}
		});
	}

	private void initLoopService(int status) {
		loopService = LoopService.getInstance(getApplication());
		loopService.start(status);
		addLoop();
	}

	private void registReceiver() {
		citySwitchReceiver = new CitySwitchReceiver();
		IntentFilter intentFilter = new IntentFilter("cn.com.valmevo.qcxtaxisj.cityswitch");
		// Only senders holding the named permission can deliver the city-switch broadcast.
		registerReceiver(citySwitchReceiver, intentFilter, "cn.com.valmevo.qcxtaxisj.permission.book", null);
		netReceiver = new NetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, filter);
	}

	private void unregistReceiver() {
		if (citySwitchReceiver != null) {
			unregisterReceiver(citySwitchReceiver);
			citySwitchReceiver = null;
		}
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
			netReceiver = null;
		}
		EventBus.getInstance().deleteObserver("finish", finishListener);
		EventBus.getInstance().deleteObserver("taxi_online_time_length_switch", switchListener);

	}

	private void registPushNotifier() {
		udpChannelService.regMsgHandleListener(Const.UDP_MESSAGE, new MsgNotifier(this));
		udpChannelService.regMsgHandleListener(Const.UDP_PARAM, new ParamNotifier(this));
		udpChannelService.regMsgHandleListener(Const.UDP_TAXI_TRACK_UP, new SendNotfier());
		udpChannelService.regMsgHandleListener(Const.UDP_REMIND_MESSAGE, new YuYueAlertNotifier(this));
		udpChannelService.regMsgHandleListener(Const.UDP_BOOK_STATE_CHANGED, new BookStateChangeNotifier(this));
		udpChannelService.regMsgHandleListener(Const.UDP_BLACK_NOTIFY, new DingDanShenheNotifier(this));
		udpChannelService.regMsgHandleListener(Const.UDP_IMMEDIATE_BOOK, new ZhiPaiNotifer(this));
	}

	private void unregistPushNotifier() {
		udpChannelService.unregMsgHandleListener(Const.UDP_IMMEDIATE_BOOK);
		udpChannelService.unregMsgHandleListener(Const.UDP_PASSENGER_CANCEL_BOOK);//乘客已取消
		udpChannelService.unregMsgHandleListener(Const.UDP_MESSAGE);
		udpChannelService.unregMsgHandleListener(Const.UDP_PARAM);
		udpChannelService.unregMsgHandleListener(Const.UDP_BLACK_NOTIFY) ;
		udpChannelService.unregMsgHandleListener(Const.UDP_TAXI_TRACK_UP);
		udpChannelService.unregMsgHandleListener(Const.UDP_REMIND_MESSAGE);
		udpChannelService.unregMsgHandleListener(Const.UDP_BOOK_STATE_CHANGED);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "validatedTime->onStartCommand");
		// A null intent makes the service return without starting any channel.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		try {
			// started is static, so a second start command does not start the UDP channel and
			// location service twice.
			if (started) {
				Log.d(TAG, "service already started");
				return START_NOT_STICKY;
			}
			started = true;
			Log.d(TAG, "onStart");
			// A missing "id" extra gives 0, which is passed both to the UDP channel and to
			// loadData.
			long id = intent.getLongExtra("id", 0);
			udpChannelService.start(id);
			// The token is handed over before locationService.start, so the location service
			// starts with the stored session token when one exists.
			updateLocationToken();
			locationService.start(TaxiState.Driver.cityId);
			// 启动后按定位到的城市向服务器查询本城市的服务器地址
			isLocation = true;
			if (intent.getBooleanExtra("load", false)) {
				loadData(id);
			}
			locationService.setmLocListener(new GeneServicesListener() {
				@Override
				public void backLocationResult(Object rsult, Object code) {
					BDLocation mLoc = (BDLocation) rsult;
					Integer errorCode = (Integer) code;
					if (isLocation) {
						// Runs only while isLocation is set (at start or by event 3). An errorCode of 1 among the
						// first five callbacks requests the server for that city, and setting
						// locIndex to 5 lets the increment below leave it at 6. Once locIndex is
						// past 5 without that, net_change -3 is posted. Both paths clear
						// isLocation.
						if (errorCode == 1 && locIndex < 5) {
							locIndex = 5;
							isLocation = false;
							try {
								updateServiceHost(mLoc.getCity());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (locIndex > 5 && isLocation) {
							isLocation = false;
							EventBus.getInstance().notifyObservers("net_change", -3);
						}
						locIndex++;
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return START_NOT_STICKY;
	}

	private void updateServiceHost(String city) throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "serverAction");
		param.put("method", "getServer");
		param.put("area", city);
		XTCPUtil.send(param, new XTCPUtil.XNetCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuc(String result) throws JSONException {
				JSONObject obj = new JSONObject(result);
				Log.i(TAG, "onSuc->" + result);
				int error = obj.getInt("error");
				if (error == 0) {
					String serverId = obj.get("IP").toString();
					int post = obj.getInt("PORT");
					Config.SERVER_IP = serverId;
					Config.FILE_UP_IP = "http://" + serverId;
					Config.WEB_SERVER_IP = "http://" + serverId + ":8080/YdWeb/";
					Config.SERVER_TCP_PORT = post;
					EventBus.getInstance().notifyObservers("net_change", -2);
				} else {
					EventBus.getInstance().notifyObservers("net_change", -4);
				}
			}

			@Override
			public void onComplete() {

			}

			@Override
			public void error(Throwable e, int errorcode) {
				EventBus.getInstance().notifyObservers("net_change", -4);
			}
		});

	}


	/**
	 * Without a stored token the location service keeps whatever token it already had; switch
	 * event 2 runs this again after the token changes.
	 */
	private void updateLocationToken() {
		Log.i(TAG, "_token present->" + (session.get("_token") != null));
		if (session.get("_token") != null) {
			String token = session.get("_token");
			locationService.setToken(token);
		}
	}

	/**
	 * Reloads the handled list from the server for the given id and the full pending list on a
	 * background thread, replacing the static lists on TaxiApp.
	 */
	private void loadData(final long id) {
		new Thread() {
			public void run() {
				TaxiApp.handledList = TaxiApp.bds.reloadHandledListRemote(id);
				TaxiApp.pendingList = TaxiApp.bds.getPendingListAll();
			}
		}.start();
	}

	@RequiresApi(api = 16)
	public static void switchNotification(int state) {
		if (self != null) {
			if (state == 1) {
				self.stopForeground(true);
				((NotificationManager) self.getSystemService(Context.NOTIFICATION_SERVICE))
						.cancel(Notification_ID_BASE);
			} else {
				CharSequence contentTitle = self.getString(R.string.app_name);
				NotificationManager nm = (NotificationManager) self
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.Builder builder = new Notification.Builder(self);
				if (TaxiState.network) {
					String s = "\"" + self.getString(R.string.app_name)
							+ "\"管理平台";
					builder.setSmallIcon(R.mipmap.ic_launcher);
					builder.setContentTitle(contentTitle);
					builder.setWhen(System.currentTimeMillis());
				} else {
					builder.setSmallIcon(R.mipmap.ic_launcher);
					builder.setContentTitle(contentTitle);
					builder.setWhen(System.currentTimeMillis());
				}
				Intent notificationIntent = new Intent(TaxiApp.self,
						WelcomeActivity.class);
				notificationIntent.setAction(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Request code 0 with flags 0 means repeated calls resolve to the same
				// PendingIntent for this launcher intent.
				PendingIntent contentIntent = PendingIntent.getActivity(
						TaxiApp.self, 0, notificationIntent, 0);
				builder.setContentIntent(contentIntent);

				Notification notification = builder.build();
				notification.ledARGB = Color.GREEN;
				notification.ledOnMS = 300;// 闪烁时间，单位毫秒
				notification.ledOffMS = 1000;// 闪烁间隔，单位毫秒
				// The ongoing flag keeps the status notification from being cleared by the user.
				notification.flags |= Notification.FLAG_ONGOING_EVENT;// 设置常驻 Flag
				nm.notify(Notification_ID_BASE, notification);
			}

		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// totalSecond is saved here, and stopScroll saves it again after cancelling the timer.
		LocalPreference.getInstance(self).setLong("totalSecond", totalSecond);
		stopScroll();
		EventBus.getInstance().deleteObserver("finish", finishListener);
		udpChannelService.stop();
		locationService.stop();
		unregistPushNotifier();
		unregistReceiver();
		// Listeners are removed by key before the loop is stopped, and the field is cleared so no
		// later call reaches a stopped loop.
		if (loopService != null) {//loopthread
			loopService.unRegistListener("loop_book_timeout");
			loopService.unRegistListener("loop_book_reloadActiveBook");
			loopService.unRegistListener("loop_state");
			loopService.unRegistListener("loop_update");
			loopService.stop();
			loopService = null;
		}
		if (session != null) {
			session.close();
			session = null;
		}
		// Clearing the static guard lets the next start command start the channels again.
		started = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through start commands.
		return null;
	}

	private void addLoop() {
		loopService.registListener("loop_book_timeout", new LoopCallback<Object>(1000 * 60) {
			@Override
			public void handle(Object param) {
				checkBookTimeout();
			}
		}, 30 * 1000);
		loopService.registListener("loop_book_reloadActiveBook", new LoopCallback<Object>(40 * 1000) {
			@Override
			public void handle(Object param) {
				reloadActiveBook();
			}
		}, 10 * 1000);
		loopService.registListener("loop_update", new LoopCallback<Object>(1000 * 60 * 60 * 4) {

			@Override
			public void handle(Object param) {
			}
		}, 10 * 1000);
	}

	/**
	 * Fetches the driver's active orders; only a successful result posts book_state_change_UI for
	 * the screens to refresh.
	 */
	protected void reloadActiveBook() {
		TaxiApp.bds.getActiveBookList(TaxiState.Driver.id, new LoadCallback<Result<java.util.List<BookBean>>>() {
			@Override
			public void handle(Result<List<BookBean>> param) {
				if (param.ok()) {
					EventBus.getInstance().notifyObservers("book_state_change_UI");
				}
			}
		});
	}

	/**
	 * Broadcasts the current connectivity under the book permission; if the check throws, false is
	 * sent instead, so receivers always get a value.
	 */
	protected void checkNetWorkState() {
		Intent intent = new Intent("cn.com.valmevo.qcxtaxisj.magi.system.network.state");
		try {
			boolean net = Util.checkNet(this);
			intent.putExtra("netWorkState", net);
			sendBroadcast(intent, "cn.com.valmevo.qcxtaxisj.permission.book");
		} catch (Exception e) {
			intent.putExtra("netWorkState", false);
			sendBroadcast(intent, "cn.com.valmevo.qcxtaxisj.permission.book");
		}
	}

	/**
	 * Removes every timed-out order from both the stored pending list and the list being walked,
	 * then broadcasts their ids once. It also detects a change of day: the first run only records
	 * the day, and a later run on a new day sends a state_change broadcast.
	 */
	protected void checkBookTimeout() {
		try {

			ArrayList<Long> removes = new ArrayList<Long>();
			BookData ds = new BookData();

			for (Iterator<BookBean> itr = ds.getPendingListAll().iterator(); itr
					.hasNext(); ) {
				BookBean bean = itr.next();
				if (BookUtil.isTimeout(bean)) {
					ds.removePendingBookById(bean.getId());
					itr.remove();
					removes.add(bean.getId());
					Log.d(TAG, "checkBookTimeout:removePending:id" + bean.getId() + ",usetime:" + new SimpleDateFormat(TimeTool.f).format(bean.getUseTime()));
				}
			}
			if (!removes.isEmpty()) {
				// The ids are unboxed into a long array so they can travel as an Intent extra.
				long[] ids = new long[removes.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = removes.get(i);
				}
				Intent intent = new Intent("cn.com.valmevo.qcxtaxisj.book.timeout");
				intent.putExtra("ids", ids);
				sendBroadcast(intent, "cn.com.valmevo.qcxtaxisj.permission.book");
			}

			int toDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			if (toDay != lastDay) {
				if (lastDay != -1) {
					Intent intent = new Intent("cn.com.valmevo.qcxtaxisj.book.state_change");
					sendBroadcast(intent, "cn.com.valmevo.qcxtaxisj.permission.book");
					Log.d(TAG, "checkBookTimeout:dateChange");
				}
				this.lastDay = toDay;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * -1 marks that no day has been recorded yet, so the first check does not count as a date
	 * change.
	 */
	int lastDay = -1;

	/**
	 * Runs the delta update at most once per service instance and only while a network is
	 * connected; isChecked is set before the call, so a failed update is not retried.
	 */
	protected void checkUpdate() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		boolean net = true;
		if (info == null || !info.isConnected()) {
			net = false;
		}
		if (net && !isChecked) {
			isChecked = true;
			try {
				DeltaUpdate.update(this.getApplication());
				Log.d(TAG, "checkupdate...");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isChecked = false;

	/**
	 * 订单详情页面展示时，每隔一段时间刷新该订单的状态
	 */
	private void getbook(final long parseLong) {
		if (session != null) {
			final String token = session.get("_token");
			if (token != null) {
				AsyncUtil.goAsync(new Callable<BookBean>() {
					@Override
					public BookBean call() throws Exception {
						return BookData.getBookInfoRemote(parseLong, token);
					}
				}, new LoadCallback<BookBean>() {
					@Override
					public void handle(BookBean param) {
						if (param != null) {
							Log.i(TAG, "getbook->" + param.toString());
							int bookId = param.getBookState();
							switch (bookId) {
								case 4://订单已取消
									TaxiApp.isOrder = -1;
									TaxiApp.getPlayer().playVoice("乘客已取消订单");
									if (NewOrderDetailActivity.self != null) {
										NewOrderDetailActivity.self.finish();
									}
									break;
								case 5:
									TaxiApp.isOrder = 0;
									break;
								case 8://订单执行异常
									TaxiApp.isOrder = -1;
									TaxiApp.getPlayer().playVoice("您有一个订单执行失败");
									if (NewOrderDetailActivity.self != null) {
										NewOrderDetailActivity.self.finish();
									}
									break;
								default:
									TaxiApp.isOrder = -1;
									break;
							}
						}
					}
				});

			}
		}
	}

	/**
	 * Serialises timer control (what 1 and 3), per-second counting (what 2) and the
	 * time-correction toast (what 5) onto one looper.
	 */
	public class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1://开始循环计时
					// An existing Timer is reused. Each what=1 schedules one more one-second task,
					// so switchListener starts only when both timer and task are null, which keeps
					// a single task ticking.
					if (timer == null) {
						timer = new Timer();
					}
					task = new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer thread and only posts what=2, so the count and the
							// events are produced on the handler's looper.
							Message msg = mHandler.obtainMessage(2, 1, 1, "");
							mHandler.sendMessage(msg);
						}
					};
					if (timer != null && task != null) {
						timer.schedule(task, 0, 1000);
					}
					break;
				case 2:
					totalSecond++;
					EventBus.getInstance().notifyObservers("taxi_online_time_length", totalSecond);
					// Example: totalSecond 14430 gives hour 4, minute 0, second 30, so the rest
					// reminder plays because 4 % 4 == 0 and 30 % 30 == 0. At 14400 it plays as
					// well.
					hourNum = (int) totalSecond / (60 * 60);
					minuteNum = (int) (totalSecond - hourNum * 60 * 60) / 60;
					secondNum = (int) (totalSecond - hourNum * 60 * 60 - minuteNum * 60);
					// The stored date defaults to today in yyyy-MM-dd. When Util.compareTime
					// returns 1, the online count is reset to zero and saved at once.
					String compareTime = LocalPreference.getInstance(MainService.self).getString("storeTime", dateFormat.format(Calendar.getInstance().getTime()));
					int result = Util.compareTime(compareTime, MainService.self);
					if (1 == result) {
						totalSecond = 0;
						LocalPreference.getInstance(MainService.self).setLong("totalSecond", totalSecond);
					}
					if (hourNum > 0) {
						if (hourNum % 4 == 0 && minuteNum == 0 && secondNum % 30 == 0) {
							TaxiApp.getPlayer().playVoice("长时间驾驶，请注意休息");
						}
					}
					// Every fifth second, while an order is in progress (isOrder 0), the order
					// shown in the detail fragment is polled unless its id is 0.
					if ((secondNum % 5) == 0 && TaxiApp.isOrder == 0) {
						Log.i(TAG, "secondNum->" + secondNum);
						if (NewOrderDetailFragment.class != null) {
							long bookId = NewOrderDetailFragment.bookId;
							if (bookId != 0) {
								getbook(bookId);
							}

						}
					}
					break;
				case 3://停止循环计时
					stopScroll();
					break;
				case 5:
					validatedTimeDialog();
				default:
					break;

			}
		}

	}

	private class NetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// No active network, or one that is not connected, both set TaxiState.network to
			// false. Then the notification is refreshed, the state is broadcast and net_change is
			// posted.
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.isConnected()) {
					Log.i("MainService", "net work connectted");
					TaxiState.network = true;
				} else {
					Log.i("MainService", "net work disconnectted");
					TaxiState.network = false;
				}
			} else {
				Log.i("MainService", "net work disconnectted");
				TaxiState.network = false;
			}
			switchNotification(TaxiState.state);
			checkNetWorkState();
			EventBus.getInstance().notifyObservers("net_change");
		}
	}

	private void validatedTimeDialog() {
		Log.i(TAG, "validatedTimeDialog");
		ToastUtil.show(self, "时间校正");
	}

	private class CitySwitchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context action, Intent intent) {
			String cityId = intent.getStringExtra("_CITY_ID");
			String cityName = intent.getStringExtra("_CITY_NAME");
			// The session keeps its old city unless both the id and the name extras are present
			// and non-empty.
			if (!(cityId == null) && !cityId.equals("")
					&& !(cityName == null) && !cityName.equals("")) {
				session.set("_CITY_ID", cityId);
				session.set("_CITY_NAME", cityName);
			}
		}

	}

	/**
	 * Data false only takes the service out of the foreground; null or true stops the service
	 * entirely.
	 */
	EventObserver finishListener = new EventObserver() {

		@Override
		public void update(Object data) {
			Log.i(TAG, "finishListener");

			if (data != null && !(boolean) data) {
				stopForeground(true);
			} else {
				stopService(new Intent(TaxiApp.getInstance(), MainService.class));
			}
		}

	};
	/**
	 * 循环计时观察者
	 */
	EventObserver switchListener = new EventObserver() {

		@Override
		public void update(Object data) {
			// Data is unboxed to an int: -1 stops the timer, 1 starts it when idle, 2 refreshes
			// the location token, 3 re-arms the location gating.
			int target = (int) data;
			switch (target) {
				case -1:
					stopScroll();
					break;
				case 1:
					Log.i(TAG, "开始心跳");
					if (timer == null && task == null) {
						startScroll();
					}
					break;
				case 2:
					//更新locationService所持有的token
					updateLocationToken();
					break;
				case 3:
					isLocation = true;
					break;
				default:
					break;

			}
		}

	};

	/**
	 * 开始计时在线计时
	 */
	public void startScroll() {
		// The saved count is restored before what=1 starts the ticks, so time online carries on
		// from the stored value.
		totalSecond = LocalPreference.getInstance(self)
				.getLong("totalSecond", 0);
		Message msg = mHandler.obtainMessage(1, 1, 1, "");
		mHandler.sendMessage(msg);
	}

	/**
	 * 结束计时
	 */
	public void stopScroll() {
		// Cancels and clears both the timer and the task so a later start can schedule a fresh
		// one, then saves and announces the current total.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		LocalPreference.getInstance(self).setLong("totalSecond", totalSecond);
		EventBus.getInstance().notifyObservers(
				"taxi_online_time_length",
				totalSecond);
	}
}
