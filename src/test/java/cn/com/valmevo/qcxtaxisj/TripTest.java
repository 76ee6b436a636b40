package cn.com.valmevo.qcxtaxisj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.activity.NewOrderDetailActivity;
import cn.com.valmevo.qcxtaxisj.bean.SimpleDownloadInfo;
import cn.com.valmevo.qcxtaxisj.activity.OrderDetailsActivity;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.datas.DateAdapter;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.order.Adapter.OfflineMapAdapter;
import cn.com.valmevo.qcxtaxisj.order.activity.NewOrderDetail;
import cn.com.valmevo.qcxtaxisj.util.MapUtil;
import cn.com.valmevo.qcxtaxisj.standin.StandInServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Carrying an order through pick-up, trip, price and payment, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
	private static final long DRIVER = 13800000007L;
	private StandInServer server;
	private AppHost host;

	/**
	 * Tests that never log in, such as the guidance and offline-map ones, leave host null, hence
	 * the check.
	 */
	@After
	public void stop() throws Exception {
		if (host != null) {
			host.stop();
		}
	}

	/** From the program's start, a registered driver logs in with the SMS code and is at (lat, lng). */
	private void login(double lat, double lng) throws Exception {
		host = new AppHost(System.out);
		server = host.startServer();
		host.registered(DRIVER);
		host.login(DRIVER, 4000);
		moveTo(lat, lng);
	}

	private void moveTo(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// Fixes come at the location client's scan span (5 s) at most.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Stamped after the idle, so the fix carries the moved-on clock's elapsed time rather than
		// one six seconds old.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		// A further second lets the app's location listeners and whatever requests the fix
		// triggers run.
		host.run(1000);
	}

	/** An order the passenger made and this driver took (as handleBook leaves it at the stand-in), bookState 5. */
	private JsonObject order(long id, int bookType) {
		// Coordinates are degrees times 10^6. For example, 26650000 is 26.65°, which the map test
		// reads back as marker 26.650000,106.630000. A price of -1 leaves the fare unset until the
		// driver prices the trip.
		JsonObject b = new JsonObject();
		b.addProperty("id", id);
		b.addProperty("bookType", bookType);
		b.addProperty("bookState", 5);
		b.addProperty("bookFlags", 0);
		b.addProperty("taxiId", DRIVER);
		b.addProperty("passengerId", 13900000001L);
		b.addProperty("contactPhone", "13900000001");
		b.addProperty("startAddress", "贵阳北站");
		b.addProperty("endAddress", "花果园");
		b.addProperty("startLatitude", 26650000L);
		b.addProperty("startLongitude", 106630000L);
		b.addProperty("endLatitude", 26560000L);
		b.addProperty("endLongitude", 106680000L);
		b.addProperty("useTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		b.addProperty("price", -1);
		b.addProperty("forecastPrice", "2500");
		b.addProperty("forecastDistance", "11000");
		b.addProperty("timeLong", "25");
		b.addProperty("seatNum", "1");
		b.addProperty("bookNum", "3");
		b.addProperty("cityId", "520100");
		server.state.books.put(id, b);
		return b;
	}

	/** Opens the order's screen with the intent OrderDialogActivity builds once handleBook succeeded. */
	private NewOrderDetailActivity open(JsonObject b) {
		// DateAdapter turns useTime's yyyy-MM-dd HH:mm:ss text into BookBean's Date, and bookNum
		// "3" becomes call number 3.
		BookBean order = new GsonBuilder().registerTypeHierarchyAdapter(Date.class, new DateAdapter()).create()
				.fromJson(b, BookBean.class);
		order.setCall_number(Integer.parseInt(order.getBookNum()));
		order.setBookState(5);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewOrderDetailActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("target", 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RuntimeEnvironment.getApplication().startActivity(intent);
		host.run(4000); // the order loads, then navigation to the pick-up point starts (the driver's setting)
		// The screen is reached through its static self field, which stays null if it was not
		// created within the 4 s.
		return NewOrderDetailActivity.self;
	}

	/** Clicks the view with this text in the newest showing dialog that has one. */
	private void clickInDialog(String text) {
		View v = null;
		// Dialogs are scanned oldest first, and a later match overwrites v. The newest showing
		// dialog that contains the text therefore wins, and hidden dialogs are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View f = d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
			v = f != null ? f : v;
		}
		// Fails with the missing text in the message instead of throwing on a null click.
		assertTrue("no " + text, v != null);
		v.performClick();
		host.run(1500);
	}

	private static View find(View v, String text) {
		// Depth-first search in which an invisible view hides its whole subtree. The text must
		// match exactly, line breaks included.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Positions of the markers the screen's map keeps (the map draws nothing; it keeps what the app set). */
	private static List<String> markers(NewOrderDetailActivity screen) throws Exception {
		// Reads private fields of the map classes by reflection, and getDeclaredField throws if
		// any of them is absent. Positions are formatted to six decimals to compare with the
		// strings the tests assert.
		BaiduMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
		Field overlays = BaiduMap.class.getDeclaredField("overlays"), options = Marker.class.getDeclaredField("options"),
				position = MarkerOptions.class.getDeclaredField("position");
		overlays.setAccessible(true);
		options.setAccessible(true);
		position.setAccessible(true);
		List<String> at = new ArrayList<String>();
		for (Object o : (List<?>) overlays.get(map)) {
			if (o instanceof Marker) {
				LatLng p = (LatLng) position.get(options.get(o));
				at.add(String.format("%.6f,%.6f", p.latitude, p.longitude));
			}
		}
		return at;
	}

	private boolean started(Class<?> activity) {
		for (Intent i : host.started) {
			// Intents without a component are skipped; the rest are matched by class name.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) return true;
		}
		return false;
	}

	/** Texts of the shown views with this id in the tree. */
	private static List<String> texts(View v, int id, List<String> into) {
		// Precondition: every visible view with this id must be a TextView, or the cast throws.
		// Children are visited even under an invisible parent, unlike find.
		if (v.getVisibility() == View.VISIBLE && v.getId() == id) into.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, into);
		}
		return into;
	}

	private int state(JsonObject b) {
		return b.get("bookState").getAsInt();
	}

	/**
	 * SystemClock.sleep as on a device for the app's own threads: they wait (Robolectric's paused clock only moves
	 * on, so NewOrderDetail's polling loop would spin); on the main thread the looper's clock moves on as before.
	 */
	@Implements(SystemClock.class)
	public static class ThreadsSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ShadowPausedSystemClock.sleep(millis);
				return;
			}
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and restores the thread's interrupt flag so the
				// caller's loop can see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Opens the other order screen, NewOrderDetail, with the intent DialogListAdapter builds once the driver took the order. */
	private NewOrderDetail openDetail(JsonObject b, int bookState) {
		BookBean order = new GsonBuilder().registerTypeHierarchyAdapter(Date.class, new DateAdapter()).create()
				.fromJson(b, BookBean.class);
		order.setCall_number(Integer.parseInt(order.getBookNum()));
		order.setBookState(bookState);
		// Unlike open, no target extra is set and bookState comes from the caller, so one helper
		// opens both a taken (5) and a rated (11) order.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewOrderDetail.class).putExtra("order", order);
		RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.run(3000);
		return NewOrderDetail.self;
	}

	@Test
	public void driverCarriesAnOrderFromPickUpToPaymentAndRatesThePassenger() throws Exception {
		login(26.648000, 106.629000);
		JsonObject b = order(1001, 1);
		NewOrderDetailActivity screen = open(b);
		assertEquals("贵阳北站", ((TextView) screen.findViewById(R.id.start_text)).getText().toString());
		assertEquals("花果园", ((TextView) screen.findViewById(R.id.end_text)).getText().toString());
		// The driver's fix and the pick-up point differ by 0.002° of latitude, so they give two
		// distinct markers.
		assertTrue(markers(screen).contains("26.648000,106.629000")); // the driver
		assertTrue(markers(screen).contains("26.650000,106.630000")); // the passenger, at the pick-up point
		assertTrue(started(BNDemoGuideActivity.class)); // the driver's setting: guidance to the pick-up point

		// The first tap asks to confirm boarding. Confirming moves bookState from 5 to 6.
		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		clickInDialog("确定");
		host.run(1500);
		assertEquals(6, state(b));
		assertEquals("贵阳,null", b.get("aboardAddress").getAsString());
		moveTo(26.620000, 106.650000);
		moveTo(26.580000, 106.670000);
		moveTo(26.560000, 106.680000);
		moveTo(26.560000, 106.680000);
		assertTrue(server.state.driver(DRIVER).occupied);
		// Back on the screen (from guidance) with the passenger aboard: the route of the trip so far is planned
		// between its track's first and last points, in degrees.
		ReflectionHelpers.callInstanceMethod(screen, "onResume");
		host.run(1500);
		// Every marker latitude above 26 shows the planned points are degrees. A value still
		// scaled by 10^6, or left at 0, would fail.
		for (String at : markers(screen)) {
			assertTrue(at, Double.parseDouble(at.split(",")[0]) > 26);
		}

		// The second tap ends the trip, and once confirmed the fare button appears.
		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		clickInDialog("确定");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.faqif_btn_text).getVisibility());
		screen.findViewById(R.id.faqif_btn_text).performClick();
		host.run(500);
		Dialog price = ShadowDialog.getLatestDialog();
		((EditText) price.findViewById(R.id.xingchef)).setText("30");
		((EditText) price.findViewById(R.id.other)).setText("5");
		price.findViewById(R.id.left).performClick();
		host.run(2000);
		assertEquals(7, state(b));
		assertEquals(3500, b.get("price").getAsInt());
		assertEquals(3000, b.get("xcf").getAsInt());
		assertTrue(markers(screen).contains("26.560000,106.680000")); // the trip's end, from its trajectory

		// Two reminders in a row: the first succeeds and the second, sent straight after, gets the
		// wait-five-minutes toast.
		screen.findViewById(R.id.cuikuan).performClick();
		host.run(1500);
		assertEquals("催款成功", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.cuikuan).performClick();
		host.run(1500);
		assertEquals("已通知，等5分钟再催！", ShadowToast.getTextOfLatestToast());

		server.pay(1001);
		host.run(1500);
		assertEquals(3500, server.state.driver(DRIVER).balance());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pingjiaLayout).getVisibility());
		RatingBar stars = (RatingBar) screen.findViewById(R.id.ratingBar);
		// The listener is called directly with fromUser true, as a touch would call it. Rating 4
		// then lands in plResult, and the order reaches state 11.
		stars.setRating(4);
		stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
		screen.findViewById(R.id.pingjiaBtn).performClick();
		host.run(1500);
		assertEquals("感谢您的评价！", ShadowToast.getTextOfLatestToast());
		assertEquals(11, state(b));
		assertEquals(4, b.get("plResult").getAsInt());
	}

	@Test
	public void priceIsWorkedOutFromTheTrajectoryAndTheDriverTakesItInCash() throws Exception {
		// Fixes run from 26.60 to 26.70 latitude at a fixed longitude. That is 0.1° of latitude,
		// about 11.12 km, which becomes the trajectory's length.
		login(26.600000, 106.630000);
		JsonObject b = order(1002, 3);
		NewOrderDetailActivity screen = open(b);
		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		clickInDialog("确定");
		host.run(1500);
		moveTo(26.600000, 106.630000);
		moveTo(26.650000, 106.630000);
		moveTo(26.700000, 106.630000);
		moveTo(26.700000, 106.630000);

		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		clickInDialog("确定");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.faqif_btn_text).getVisibility());
		screen.findViewById(R.id.faqif_btn_text).performClick();
		host.run(1500);
		Dialog price = ShadowDialog.getLatestDialog();
		// The start price of 10.00 yuan covers the first 3 km.
		assertEquals("10.00", ((TextView) price.findViewById(R.id.qibu)).getText().toString());
		// 11.12 km: 8.12 km beyond the start price's 3 km at 2 yuan, 1.12 km beyond 10 km at half that again
		assertEquals("16.24", ((TextView) price.findViewById(R.id.licheng)).getText().toString());
		assertEquals("1.12", ((TextView) price.findViewById(R.id.yuantu)).getText().toString());
		// The right button closes the dialog and leaves the cash button showing.
		price.findViewById(R.id.right).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xianjins_btn_text).getVisibility());

		screen.findViewById(R.id.xianjins_btn_text).performClick();
		host.run(1500);
		// Taking cash marks the order paid (state 10), and the driver's balance equals the fare.
		assertEquals(10, state(b));
		int fare = b.get("price").getAsInt();
		// The fare is at least 10.00 + 16.24 + 1.12 = 27.36 yuan, which is 2736 cents.
		assertTrue(fare >= 1000 + 1624 + 112);
		assertEquals(fare, server.state.driver(DRIVER).balance());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pingjiaLayout).getVisibility());
	}

	@Test
	public void onlineOrderEndsAtThePriceTheDriverConfirmsAndACarpoolAtItsPoolPrice() throws Exception {
		login(26.600000, 106.630000);
		// Order 1012 is bookType 22, the type the carpool tests also seed.
		JsonObject b = order(1011, 4), pool = order(1012, 22);
		pool.addProperty("taxiId", 0L); // taken once the first was paid
		NewOrderDetailActivity screen = open(b);
		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		clickInDialog("确定");
		host.run(1500);
		moveTo(26.600000, 106.630000);
		moveTo(26.650000, 106.630000);
		moveTo(26.650000, 106.630000);
		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		clickInDialog("确定");
		screen.findViewById(R.id.faqif_btn_text).performClick();
		host.run(1500);
		Dialog price = ShadowDialog.getLatestDialog();
		((EditText) price.findViewById(R.id.tingche)).setText("1.15");
		String shown = ((TextView) price.findViewById(R.id.price_all)).getText().toString();
		price.findViewById(R.id.left).performClick();
		host.run(2000);
		assertEquals(7, state(b));
		assertEquals(1000, b.get("qbj").getAsInt());
		assertEquals(115, b.get("tcf").getAsInt());
		assertEquals(String.format("%.2f", b.get("price").getAsInt() / 100.0), shown);

		server.pay(1011);
		// The order is assigned only now, so the second trip starts with the first order already
		// paid.
		pool.addProperty("taxiId", DRIVER);
		screen = open(pool);
		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		clickInDialog("确定");
		host.run(1500);
		moveTo(26.600000, 106.630000);
		moveTo(26.600000, 106.630000);
		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		clickInDialog("确定");
		screen.findViewById(R.id.faqif_btn_text).performClick();
		host.run(1500);
		Dialog poolPrice = ShadowDialog.getLatestDialog();
		shown = ((TextView) poolPrice.findViewById(R.id.price_all)).getText().toString();
		// On the pool-price dialog, right leaves the order at state 6. Reopening the dialog and
		// pressing left ends it at 7, with zfy equal to the total shown.
		poolPrice.findViewById(R.id.right).performClick();
		assertEquals(6, state(pool));
		screen.findViewById(R.id.faqif_btn_text).performClick();
		host.run(1500);
		ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
		host.run(2000);
		assertEquals(7, state(pool));
		assertEquals(String.format("%.2f", pool.get("zfy").getAsInt() / 100.0), shown);
	}

	@Test
	public void theStandInRefusesMovesTheOrdersStateDoesNotAllow() throws Exception {
		login(26.648000, 106.629000);
		JsonObject b = order(1003, 1);
		NewOrderDetailActivity screen = open(b);
		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		b.addProperty("bookState", 4); // the passenger cancelled meanwhile, just before the driver confirms
		clickInDialog("确定");
		host.run(1000);
		assertEquals("订单当前状态不能上车", ShadowToast.getTextOfLatestToast());
		assertEquals(4, state(b));
		assertFalse(b.has("aboardTime"));
		screen.finish(); // its polls end with it
		host.run(500);

		JsonObject ended = order(1004, 1);
		ended.addProperty("bookState", 7);
		ended.addProperty("price", 2000);
		screen = open(ended);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.cuikuan).getVisibility());
		ended.addProperty("bookState", 10); // paid meanwhile
		screen.findViewById(R.id.cuikuan).performClick();
		host.run(1500);
		assertEquals("订单不在待支付状态", ShadowToast.getTextOfLatestToast());
		// A refused reminder writes no remindTime.
		assertFalse(ended.has("remindTime"));
	}

	@Test
	public void carpoolScreenListsThePassengersOfTheDriversOrders() throws Exception {
		login(26.648000, 106.629000);
		JsonObject first = order(1005, 22);
		JsonObject second = order(1006, 22);
		// This is a second passenger for a second carpool order. Both are listed with phones
		// masked to their first and last three digits, so 13900000002 shows as 139***002.
		second.addProperty("passengerId", 13900000002L);
		second.addProperty("endLatitude", 26600000L);
		NewOrderDetailActivity screen = open(first);
		List<String> passengers = texts(screen.getWindow().getDecorView(), R.id.tv_title, new ArrayList<String>());
		assertEquals(2, passengers.size());
		assertTrue(passengers.contains("139***001") && passengers.contains("139***002"));
	}

	@Test
	public void testScreenStartsGuidance() {
		// No host or login here: the screen is built directly, and the guidance start is read from
		// its shadow's next started intent.
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		View start = find(test.getWindow().getDecorView(), "开始导航");
		start.performClick();
		Intent guide = shadowOf(test).getNextStartedActivity();
		assertEquals(BNDemoGuideActivity.class.getName(), guide.getComponent().getClassName());
		BNDemoGuideActivity screen = Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup().get();
		// Concatenating these doubles uses Double.toString, which writes values of 10^7 and over
		// in E notation (1.2947471E7). The screen's text must show the coordinates in that same
		// form.
		assertTrue(find(screen.getWindow().getDecorView(), "起点：百度大厦\n经度 " + 12947471.0 + "，纬度 " + 4846474.0
				+ "\n导航引擎不可用，不提供路线诱导。") != null);
	}

	@Test
	public void otherVersionOrderDetailsActivityCarriesTheTripToItsEnd() throws Exception {
		login(26.648000, 106.629000);
		JsonObject b = order(1008, 1);
		// The intent OrderDialogFragment builds once it took the order.
		BookBean order = new GsonBuilder().registerTypeHierarchyAdapter(Date.class, new DateAdapter()).create()
				.fromJson(b, BookBean.class);
		// The call number is set directly instead of parsed from bookNum; both ways give 3.
		order.setCall_number(3);
		order.setBookState(5);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
				.putExtra("order", order).putExtra("target", 0);
		RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.run(4000);
		OrderDetailsActivity screen = OrderDetailsActivity.self;
		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		clickInDialog("确定");
		host.run(1500);
		assertEquals(6, state(b));
		// aboard for twelve minutes: the screen's next location poll, for this order, shows them
		b.addProperty("aboardTime", System.currentTimeMillis() - 12 * 60000);
		host.run(10500);
		assertEquals("12分钟", ((TextView) screen.findViewById(R.id.length_text)).getText().toString());
		moveTo(26.600000, 106.630000);

		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		clickInDialog("确定");
		host.run(500);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.faqif_btn_text).getVisibility());
		screen.findViewById(R.id.faqif_btn_text).performClick();
		host.run(500);
		Dialog price = ShadowDialog.getLatestDialog();
		((EditText) price.findViewById(R.id.xingchef)).setText("20");
		price.findViewById(R.id.left).performClick();
		host.run(2000);
		assertEquals(7, state(b));
		assertEquals(2000, b.get("price").getAsInt());
	}

	@Test
	@Config(shadows = ThreadsSleep.class)
	public void carpoolTripOnNewOrderDetailIsPolledAndEndsAtThePoolPrice() throws Exception {
		// ThreadsSleep, set by @Config, lets NewOrderDetail's polling thread really sleep between
		// ticks.
		login(26.600000, 106.630000);
		JsonObject b = order(1009, 22);
		NewOrderDetail screen = openDetail(b, 5);
		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		clickInDialog("确定");
		host.run(1500);
		assertEquals(6, state(b));
		moveTo(26.600000, 106.630000);
		moveTo(26.650000, 106.630000);
		moveTo(26.700000, 106.630000);
		moveTo(26.700000, 106.630000);
		host.run(10500); // the polling thread's next tick asks the stand-in for the trip so far
		// 0.1° of latitude is about 11.12 km, shown to one decimal.
		assertEquals("11.1公里", ((TextView) screen.findViewById(R.id.mileage_text)).getText().toString());

		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		clickInDialog("确定");
		// The carpool order shows no cash button, so the pool price is the only way to end it.
		assertEquals(View.GONE, screen.findViewById(R.id.xianjins_btn_text).getVisibility());
		screen.findViewById(R.id.faqif_btn_text).performClick();
		host.run(1500);
		Dialog pool = ShadowDialog.getLatestDialog();
		String shown = ((TextView) pool.findViewById(R.id.price_all)).getText().toString();
		pool.findViewById(R.id.left).performClick();
		host.run(2000);
		assertEquals(7, state(b));
		int fare = b.get("price").getAsInt();
		assertTrue(fare >= 1000 + 1624 + 112);
		assertEquals(String.format("%.2f", fare / 100.0), shown);
		// For this carpool order the fare is stored in both price and zfy.
		assertEquals(fare, b.get("zfy").getAsInt());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.cuikuan_textview).getVisibility());
	}

	@Test
	@Config(shadows = ThreadsSleep.class)
	public void feeDetailsOfARatedOrderListThePartsOfItsFare() throws Exception {
		login(26.648000, 106.629000);
		JsonObject b = order(1010, 1);
		// Aboard at noon the day before and off twenty minutes later, so the trip's times do not
		// depend on when the test runs.
		Calendar aboard = Calendar.getInstance();
		aboard.add(Calendar.DAY_OF_MONTH, -1);
		aboard.set(Calendar.HOUR_OF_DAY, 12);
		long t = aboard.getTimeInMillis();
		b.addProperty("bookState", 11);
		b.addProperty("isPlP", 1);
		b.addProperty("plResult", 5);
		b.addProperty("price", 2736);
		b.addProperty("aboardTime", t);
		b.addProperty("offTime", t + 20 * 60000);
		// Trajectory points are {longitude×10^6, latitude×10^6, time}. Both fall inside the
		// aboard–off window and span 0.1° of latitude, about 11.12 km. That matches the 16.24
		// mileage and 1.12 long-distance rows.
		List<long[]> positions = server.state.driver(DRIVER).positions;
		positions.add(new long[] {106630000, 26600000, t + 60000});
		positions.add(new long[] {106630000, 26700000, t + 19 * 60000});
		// Counted before opening and compared after finish, to show the screen removes the
		// observer it adds.
		int observers = EventBus.getInstance().countObservers("book_state_change_UI");
		NewOrderDetail screen = openDetail(b, 11);
		screen.findViewById(R.id.feiyongmingxi).performClick();
		host.run(1500);
		assertTrue(host.current instanceof FeiYongMingXiActivity);
		View page = host.current.getWindow().getDecorView();
		// The rows add up: 10.00 + 16.24 + 0.00 + 1.12 + 0.00 = 27.36, the stored price 2736 in
		// yuan.
		for (String row : Arrays.asList("起步价：10.00元", "里程费：16.24元", "低速费：0.00元", "远途费：1.12元", "夜间费：0.00元",
				"合计：27.36元")) {
			assertTrue(row, find(page, row) != null);
		}
		// closed, the screen no longer hears of state changes
		screen.finish();
		host.run(500);
		assertEquals(observers, EventBus.getInstance().countObservers("book_state_change_UI"));
	}

	@Test
	public void offlineMapListStartsAndPausesACitysDownload() throws Exception {
		// The adapter runs without any activity: a bare ListView parent and a main-looper Handler
		// are enough.
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		SimpleDownloadInfo city = new SimpleDownloadInfo("贵阳", 0);
		OfflineMapAdapter adapter = new OfflineMapAdapter(new MKOfflineMap(), new ArrayList<SimpleDownloadInfo>(Arrays.asList(city)),
				LayoutInflater.from(RuntimeEnvironment.getApplication()), new Handler(Looper.getMainLooper()));
		View row = adapter.getView(0, null, list);
		assertEquals("贵阳", ((TextView) row.findViewById(R.id.download_title)).getText().toString());
		TextView opt = (TextView) row.findViewById(R.id.download_opt);
		assertEquals("下载", opt.getText().toString());
		opt.performClick(); // the city is searched for on a worker thread, then its download starts
		// Waits up to 40 × 50 ms = 2 s of real time for the worker thread. Each round idles the
		// main looper so posted updates run, and the loop stops as soon as the label changes.
		for (int i = 0; i < 40 && !"暂停".equals(opt.getText().toString()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The search records 贵阳's city id 520100, the cityId the seeded orders carry.
		assertEquals(Integer.valueOf(520100), MapUtil.cityIdName.get("贵阳"));
		assertEquals("暂停", opt.getText().toString());
		// Pausing takes effect on the click itself: state returns to 0 and the label reverts with
		// no looper idle.
		opt.performClick();
		assertEquals(0, city.state);
		assertEquals("下载", opt.getText().toString());
	}
}
