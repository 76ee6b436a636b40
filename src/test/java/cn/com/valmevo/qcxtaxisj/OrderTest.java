package cn.com.valmevo.qcxtaxisj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.activity.DriverHomeActivity;
import cn.com.valmevo.qcxtaxisj.activity.NewOrderDetailActivity;
import cn.com.valmevo.qcxtaxisj.activity.OrderDialogActivity;
import cn.com.valmevo.qcxtaxisj.activity.OrderDialogFragActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.Const;
import cn.com.valmevo.qcxtaxisj.common.TcpClient;
import cn.com.valmevo.qcxtaxisj.dialog.ReceiveOrderSure;
import cn.com.valmevo.qcxtaxisj.dialog.activity.Dialog;
import cn.com.valmevo.qcxtaxisj.dialog.activity.OrdersDialogActivity;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.standin.StandInServer;
import cn.com.valmevo.qcxtaxisj.standin.State;
import cn.com.valmevo.qcxtaxisj.util.TimedTaskUtil;
import cn.com.valmevo.qcxtaxisj.util.speedUtils;

import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechSynthesizer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * New orders reach the driver at work, the driver takes one and finds it again, reservations ring their
 * alarms, and system messages are shown, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	private StandInServer server;
	private AppHost host;
	/** Order dialogs whose countdowns (timer threads) end with the test, as they would with the process. */
	private final java.util.List<Object> countdowns = new java.util.ArrayList<Object>();

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.stop();
		}
		if (host != null) {
			countdowns.addAll(host.opened);
		}
		for (Object screen : countdowns) {
			for (Field f : screen == null ? new Field[0] : screen.getClass().getDeclaredFields()) {
				if (f.getType() == TimedTaskUtil.class) {
					f.setAccessible(true);
					if (f.get(screen) != null) {
						((TimedTaskUtil) f.get(screen)).stopScroll();
					}
				}
			}
		}
		forgetStatics();
	}

	/**
	 * The next test is a new process, but Robolectric keeps static fields between tests: drop the singletons
	 * and the open dialog the app keeps in them, and stop the last run's UDP channel.
	 */
	private static void forgetStatics() throws Exception {
		String[] fields = {"common.LoopService.instance", "eventbus.EventBus.instance", "util.LocalPreference.instance",
				"LocalPreferences.instance", "util.BDLocationServer.instance", "util.speedUtils.instance",
				"util.BookVoiceEngin.engin", "dialog.activity.OrdersDialogActivity.context", "service.MainService.started", "TaxiState$Driver.id"};
		for (String f : fields) {
			int dot = f.lastIndexOf('.');
			Field field = Class.forName("cn.com.valmevo.qcxtaxisj." + f.substring(0, dot)).getDeclaredField(f.substring(dot + 1));
			field.setAccessible(true);
			field.set(null, field.getType() == boolean.class ? (Object) false : null);
		}
		if (MainService.udpChannelService != null) {
			MainService.udpChannelService.stop();
		}
	}

	/**
	 * What the app's voice (TaxiApp.getPlayer(), on the iFlytek stand-in's TextToSpeech) has said, once the
	 * device's speech engine has reported its start-up (Robolectric's engine does not by itself).
	 */
	private static String spoken() throws Exception {
		Field synthesizer = speedUtils.class.getDeclaredField("mTts"), tts = SpeechSynthesizer.class.getDeclaredField("tts");
		synthesizer.setAccessible(true);
		tts.setAccessible(true);
		ShadowTextToSpeech engine = shadowOf((TextToSpeech) tts.get(synthesizer.get(TaxiApp.getPlayer())));
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return String.valueOf(engine.getSpokenTextList());
	}

	/** From the program's start, a driver whose profile passed the audit logs in; the home screen puts it on duty. */
	private State.Driver driverAtWork(String mobile) throws Exception {
		host = new AppHost(System.out);
		server = host.startServer();
		State.Driver d = server.state.driver(Long.parseLong(mobile));
		String[] profile = {"_DRIVER_NAME", "王师傅", "_CITY_ID", "520100", "_CITY_NAME", "贵阳", "_TAXI_NUMBER", "贵A54321",
				"_TAXI_COMPANY", "贵阳出租汽车有限公司", "_TAXI_COMPANYID", "52010001", "cjb", "2"};
		for (int i = 0; i < profile.length; i += 2) {
			d.profile.put(profile[i], profile[i + 1]);
		}
		d.blackState = 0;
		host.login(Long.parseLong(mobile), 5000);
		assertTrue(host.current instanceof DriverHomeActivity); // which puts the driver on duty
		assertEquals(1, d.isWork);
		assertNotNull(d.udp);
		spoken(); // the speech engine has started
		return d;
	}

	/** A passenger books a ride at the stand-in; the order's id. */
	private long submit(String from, String to) throws Exception {
		return submit(from, to, null);
	}

	/** The same, for a use time (yyyy-MM-dd HH:mm:ss), or now when null. */
	private long submit(String from, String to, String useTime) throws Exception {
		JSONObject req = new JSONObject().put("action", "scheduleAction").put("method", "submitBook")
				.put("passengerId", 13900000009L).put("passengerPhone", "13900000009").put("passengerName", "李女士")
				.put("bookType", 12).put("seatNum", "0").put("forecastDistance", "3200").put("forecastPrice", "0")
				.put("startAddress", from).put("startLatitude", 26578000.0).put("startLongitude", 106713000.0)
				.put("endAddress", to).put("endLatitude", 26600000.0).put("endLongitude", 106700000.0)
				.put("priceMode", 1).put("terminal", 1);
		if (useTime != null) {
			req.put("useTime", useTime);
		}
		JSONObject res = ask(13900000009L, req);
		assertEquals(0, res.getInt("error"));
		return res.getLong("bookId");
	}

	/** Another driver at work, known to the stand-in with a token, takes the order: the stand-in's answer. */
	private JSONObject otherDriverTakes(long bookId) throws Exception {
		State.Driver other = server.state.driver(13800000099L);
		other.token = "t-99";
		other.blackState = 0;
		other.isWork = 1;
		JSONObject req = new JSONObject().put("action", "scheduleAction").put("method", "handleBook")
				.put("taxiId", other.id).put("bookId", bookId).put("replyerName", "赵师傅").put("token", other.token);
		return ask(other.id, req);
	}

	/** A request to the stand-in from someone else's device (with the app's framing, no token of this driver's). */
	private static JSONObject ask(long id, JSONObject req) throws Exception {
		return new JSONObject(new String(TcpClient.send(id, Const.TCP_ACTION, req.toString().getBytes("UTF-8")), "UTF-8"));
	}

	/** Clicks the shown view with this text in the tree. */
	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Whether a shown text view in the tree has this text. */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newOrderIsPushedToTheDriverAtWorkWhoTakesIt() throws Exception {
		State.Driver d = driverAtWork("13800000011");
		// the driver asks for the order under way before having one
		DriverHomeActivity.self.findViewById(R.id.executing).performClick();
		host.run(1000);
		assertTrue(ShadowToast.showedToast("暂无执行中订单"));
		int dialogs = ShadowDialog.getShownDialogs().size(), screens = host.started.size();
		long bookId = submit("贵阳北站", "花果园");
		host.run(3000);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // the order dialog alone, once
		assertEquals(OrdersDialogActivity.class.getName(), host.started.get(screens).getComponent().getClassName());
		assertEquals(screens + 1, host.started.size());

		// pushed, fetched into the pending list, shown by the order dialog
		BookBean pending = TaxiApp.bds.getPendingBookById(bookId);
		assertNotNull(pending);
		assertEquals("贵阳北站", pending.getStartAddress());
		OrdersDialogActivity dialog = (OrdersDialogActivity) host.current;
		assertEquals("贵阳北站", text(dialog, R.id.start_address));
		assertEquals("花果园", text(dialog, R.id.end_address));
		// read out by the speech engine (the stand-in hands on to TextToSpeech)
		String spoken = spoken();
		assertTrue(spoken, spoken.contains("贵阳北站"));

		// the countdown, then the driver takes it
		host.run(4000);
		assertEquals("抢单", text(dialog, R.id.btn_jiedan));
		dialog.findViewById(R.id.btn_jiedan).performClick();
		host.run(1500);
		JsonObject book = server.state.books.get(bookId);
		assertEquals(5, book.get("bookState").getAsInt());
		assertEquals(d.id, book.get("taxiId").getAsLong());
		assertTrue(ShadowToast.showedToast("接单成功，请尽快与乘客联系"));
		Intent detail = null;
		for (Intent i : host.started) {
			detail = i.getComponent() != null && i.getComponent().getClassName().endsWith("NewOrderDetailActivity") ? i : detail;
		}
		assertEquals("cn.com.valmevo.qcxtaxisj.activity.NewOrderDetailActivity", detail.getComponent().getClassName());
		assertEquals(bookId, ((BookBean) detail.getSerializableExtra("order")).getId().longValue());
		assertTrue(TaxiApp.bds.containHandled(bookId));

		// on the home screen, the driver asks again: the stand-in's active order is opened by id and loads
		DriverHomeActivity.self.findViewById(R.id.executing).performClick();
		host.run(3000);
		NewOrderDetailActivity again = (NewOrderDetailActivity) host.current;
		assertEquals(bookId, again.getIntent().getLongExtra("bookid", 0));
		assertTrue(shows(again.getWindow().getDecorView(), "花果园"));
		// the dialog's countdown ended with the taking: the taken order is not let go when it would have run out
		host.run(10000);
		assertEquals(null, server.state.declined.get(bookId));
	}

	@Test
	public void anOrderTakenByAnotherDriverIsRefused() throws Exception {
		State.Driver d = driverAtWork("13800000012");
		server.state.lastBookId.set(2000);
		long bookId = submit("贵阳火车站", "龙洞堡机场");
		host.run(7000);
		OrdersDialogActivity dialog = (OrdersDialogActivity) host.current;
		assertEquals("抢单", text(dialog, R.id.btn_jiedan));

		// the other driver is first; this one asks before the news reaches it: refused
		assertEquals(0, otherDriverTakes(bookId).getInt("error"));
		assertEquals(1, otherDriverTakes(bookId).getInt("error")); // a second ask is refused too
		dialog.findViewById(R.id.btn_jiedan).performClick();
		host.run(1500);
		assertTrue(ShadowToast.showedToast("已被其他司机抢单。"));
		assertEquals(13800000099L, server.state.books.get(bookId).get("taxiId").getAsLong());
		// the stand-in told it the order went to another driver (bookState 5): the dialog says so and closes
		assertEquals("订单已被抢", text(dialog, R.id.alertMsg));
		assertEquals("无效", text(dialog, R.id.btn_jiedan));
		assertTrue(dialog.isFinishing());
		assertTrue(d.echoes.size() > 0);
	}

	@Test
	public void anOrderNotTakenInTimeIsLetGo() throws Exception {
		State.Driver d = driverAtWork("13800000013");
		server.state.lastBookId.set(3000);
		long bookId = submit("小河", "观山湖");
		host.run(3000);
		OrdersDialogActivity dialog = (OrdersDialogActivity) host.current;
		host.run(20000); // 3 s to read it, then 15 s to take it
		assertTrue(dialog.isFinishing());
		assertEquals(java.util.Arrays.asList(d.id), server.state.declined.get(bookId));
		assertEquals(1, server.state.books.get(bookId).get("bookState").getAsInt()); // still offered to others
	}

	@Test
	public void afterTheDriverDeclinesAnOrderTheNextIsAnnounced() throws Exception {
		State.Driver d = driverAtWork("13800000017");
		server.state.lastBookId.set(7000);
		long declined = submit("大营坡", "甲秀楼");
		host.run(3000);
		host.current.findViewById(R.id.orderCancel).performClick(); // 放弃
		host.run(1000);
		assertEquals(java.util.Arrays.asList(d.id), server.state.declined.get(declined));
		submit("小十字", "黔灵山公园");
		host.run(3000);
		String spoken = spoken();
		assertTrue(spoken, spoken.contains("小十字"));
	}

	@Test
	public void thePassengerCancelsAnOfferedOrder() throws Exception {
		State.Driver d = driverAtWork("13800000014");
		server.state.lastBookId.set(4000);
		long bookId = submit("喷水池", "贵州大学");
		host.run(3000);
		OrdersDialogActivity dialog = (OrdersDialogActivity) host.current;
		int echoes = d.echoes.size();

		server.pushBookState(bookId, 4, 0); // UDP_BOOK_STATE_CHANGED: cancelled
		host.run(1000);
		assertEquals(4, TaxiApp.bds.getPendingBookById(bookId).getBookState().intValue());
		assertEquals("订单已取消", text(dialog, R.id.alertMsg));
		assertEquals("无效", text(dialog, R.id.btn_jiedan));
		assertEquals(echoes + 1, d.echoes.size());
		host.run(2500);
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void aTakenReservationGetsItsAlarmsAndTheServersReminderAndMessage() throws Exception {
		State.Driver d = driverAtWork("13800000015");
		server.state.lastBookId.set(5000);
		long useTime = (System.currentTimeMillis() / 1000 + 2 * 3600) * 1000;
		long bookId = submit("金阳客车站", "青岩古镇",
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(useTime)));
		host.run(7000);
		host.current.findViewById(R.id.btn_jiedan).performClick();
		host.run(1500);
		assertEquals(5, server.state.books.get(bookId).get("bookState").getAsInt());
		// as a reservation (odd type) two hours ahead it is no order under way; half an hour ahead it is
		server.state.books.get(bookId).addProperty("bookType", 11);
		int screens = host.started.size();
		DriverHomeActivity.self.findViewById(R.id.executing).performClick();
		host.run(1000);
		assertEquals(screens, host.started.size());
		server.state.books.get(bookId).addProperty("useTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(System.currentTimeMillis() + 20 * 60000)));
		DriverHomeActivity.self.findViewById(R.id.executing).performClick();
		host.run(1000);
		assertEquals(NewOrderDetailActivity.class.getName(), host.started.get(screens).getComponent().getClassName());

		// the book alarms: half an hour before the use time, and 25 minutes after it
		java.util.Map<Long, android.app.PendingIntent> at = new java.util.HashMap<Long, android.app.PendingIntent>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) host.current.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			at.put(a.triggerAtTime, a.operation);
		}
		assertTrue(at.toString(), at.containsKey(useTime - 30 * 60000) && at.containsKey(useTime + 25 * 60000));

		// the first alarm goes off: the order is still the driver's, BookAlarmActivity opens with it and rings
		// (the device plays any sound)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		at.get(useTime - 30 * 60000).send();
		host.run(1500);
		assertEquals(bookId, ((BookBean) ((BookAlarmActivity) host.current).getIntent().getSerializableExtra("book")).getId().longValue());
		assertFalse(host.current.isFinishing());
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请注意，您有一个订单半小时后超时！"));
		// the passenger cancels it; the second alarm opens nothing
		server.pushBookState(bookId, 4, 0);
		host.run(1000);
		int opened = host.started.size();
		at.get(useTime + 25 * 60000).send();
		host.run(1500);
		assertEquals(opened, host.started.size());

		// the stand-in's reminder (UDP_REMIND_MESSAGE): shown and echoed
		assertTrue(server.pushRemind(d.id, bookId));
		host.run(1000);
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "半小时后开始咯！"));
		assertTrue(d.echoes.get(d.echoes.size() - 1).contains("\"bookId\":" + bookId));

		// a system message (UDP_MESSAGE), kept at the stand-in for the message list: MsgNotifier echoes it
		// unchanged and shows it; 去看看 opens its page
		String url = "http://127.0.0.1/notice/p2.html";
		assertTrue(server.pushMessage(d.id, 1, "龙洞堡机场出租车候客区迁至P2", url));
		host.run(1000);
		assertTrue(d.echoes.get(d.echoes.size() - 1).contains("龙洞堡机场出租车候客区迁至P2"));
		cn.com.valmevo.qcxtaxisj.custom.AlertDialog shown = (cn.com.valmevo.qcxtaxisj.custom.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shows(shown.getWindow().getDecorView(), "龙洞堡机场出租车候客区迁至P2"));
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(1000);
		assertEquals(url, ((WebActivity) host.current).getIntent().getStringExtra("url"));
	}

	/** The new-order intent the app builds for its order dialogs (SchedulingLogicObserver's broadcast). */
	private static Intent offer(BookBean order) {
		return new Intent("cn.com.valmevo.qcxtaxisj.book.new_pengding").putExtra("ids", new long[]{order.getId()})
				.putExtra("timeout", 30000L).putExtra("ployType", 1).putExtra("order", order);
	}

	@Test
	public void theOtherOrderDialogsShowTakeAndLetGoOrders() throws Exception {
		State.Driver d = driverAtWork("13800000016");
		server.state.lastBookId.set(6000);
		long first = submit("大营坡", "中华北路"), second = submit("小十字", "甲秀楼");
		host.run(4000);
		BookBean one = TaxiApp.bds.getPendingBookById(first), two = TaxiApp.bds.getPendingBookById(second);

		// OrderDialogActivity, through OrderHandler and OrderProduct, takes the first
		OrderDialogActivity dialog = Robolectric.buildActivity(OrderDialogActivity.class, offer(one)).setup().get();
		assertEquals("大营坡", text(dialog, R.id.start_address));
		dialog.findViewById(R.id.btn_jiedan).performClick();
		host.run(1500);
		assertEquals(d.id, server.state.books.get(first).get("taxiId").getAsLong());

		// ReceiveOrderSure asks before taking the second
		final boolean[] sure = {false};
		ReceiveOrderSure.doHandle(dialog, two, new ReceiveOrderSure.SureListener() {
			public void onSure() {
				sure[0] = true;
			}

			public void cancel() {
			}
		});
		View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(shows(ask, "小十字"));
		ask.findViewById(R.id.sure_receive_order).performClick();
		assertTrue(sure[0]);

		// the list screen, Dialog, shows the second with its take button enabled
		ActivityController<Dialog> list = Robolectric.buildActivity(Dialog.class, offer(two)).setup();
		host.run(500);
		assertTrue(((ViewGroup) list.get().findViewById(R.id.dialog_list)).getChildAt(0).findViewById(R.id.btn_jiedan).isEnabled());
		list.pause().stop().destroy();

		// OrderDialogFragActivity shows OrderDialogFragment once its sound has loaded, also to a driver who left
		// the screen within that second and came back; it lets the second go
		ActivityController<OrderDialogFragActivity> left = Robolectric.buildActivity(OrderDialogFragActivity.class, offer(two)).setup();
		OrderDialogFragActivity frag = left.get();
		frag.onLoadComplete(null, 0, 0);
		left.pause().stop();
		host.run(1500);
		left.start().resume();
		host.run(500);
		assertEquals(1, frag.getSupportFragmentManager().getFragments().size());
		countdowns.add(dialog);
		countdowns.addAll(frag.getSupportFragmentManager().getFragments());
		View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(shows(shown, "小十字"));
		shown.findViewById(R.id.orderCancel).performClick();
		host.run(1000);
		assertEquals(java.util.Arrays.asList(d.id), server.state.declined.get(second));
	}
}
