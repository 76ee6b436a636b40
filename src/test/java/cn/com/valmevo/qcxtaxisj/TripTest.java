package cn.com.valmevo.qcxtaxisj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.activity.NewOrderDetailActivity;
import cn.com.valmevo.qcxtaxisj.activity.OrderDetailsActivity;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.LoopService;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.datas.DateAdapter;
import cn.com.valmevo.qcxtaxisj.standin.StandInServer;
import cn.com.valmevo.qcxtaxisj.standin.State;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: carrying an order through pick-up, trip, price and payment, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
	private static final long DRIVER = 13800000007L;
	private StandInServer server;
	private AppHost host;

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.stop();
		}
		// Process-wide singletons the next test must not find (as in AccountTest).
		LoopService.getInstance(RuntimeEnvironment.getApplication()).stop();
		reset(LoopService.class, "instance", null);
		reset(MainService.class, "started", false);
	}

	private static void reset(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** From the program's start, a registered driver logs in with the SMS code and is at (lat, lng). */
	private void login(double lat, double lng) throws Exception {
		host = new AppHost(System.out);
		server = host.startServer();
		State.Driver d = server.state.driver(DRIVER);
		d.profile.put("_DRIVER_NAME", "张师傅");
		d.profile.put("_TAXI_NUMBER", "贵A12345");
		d.profile.put("_CITY_ID", "520100");
		d.profile.put("_CITY_NAME", "贵阳");
		d.blackState = 0;
		host.launch();
		host.run(3500);
		LoginActivity login = (LoginActivity) host.current;
		((EditText) login.findViewById(R.id.login_mobile)).setText("" + DRIVER);
		((CheckBox) login.findViewById(R.id.tiaokuan)).setChecked(true);
		login.findViewById(R.id.login_sendmsg).performClick();
		host.run(800);
		((EditText) login.findViewById(R.id.login_code)).setText(server.state.codes.get("" + DRIVER));
		login.findViewById(R.id.login_submit).performClick();
		host.run(4000);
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
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		host.run(1000);
	}

	/** An order the passenger made and this driver took (as handleBook leaves it at the stand-in), bookState 5. */
	private JsonObject order(long id, int bookType) {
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
		return NewOrderDetailActivity.self;
	}

	/** Clicks the view with this text in the newest showing dialog that has one. */
	private void clickInDialog(String text) {
		View v = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View f = d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
			v = f != null ? f : v;
		}
		assertTrue("no " + text, v != null);
		v.performClick();
		host.run(1500);
	}

	private static View find(View v, String text) {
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
			if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) return true;
		}
		return false;
	}

	/** Texts of the shown views with this id in the tree. */
	private static List<String> texts(View v, int id, List<String> into) {
		if (v.getVisibility() == View.VISIBLE && v.getId() == id) into.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, into);
		}
		return into;
	}

	private int state(JsonObject b) {
		return b.get("bookState").getAsInt();
	}

	@Test
	public void driverCarriesAnOrderFromPickUpToPaymentAndRatesThePassenger() throws Exception {
		login(26.648000, 106.629000);
		JsonObject b = order(1001, 1);
		NewOrderDetailActivity screen = open(b);
		assertEquals("贵阳北站", ((TextView) screen.findViewById(R.id.start_text)).getText().toString());
		assertEquals("花果园", ((TextView) screen.findViewById(R.id.end_text)).getText().toString());
		assertTrue(markers(screen).contains("26.648000,106.629000")); // the driver
		assertTrue(markers(screen).contains("26.650000,106.630000")); // the passenger, at the pick-up point
		assertTrue(started(BNDemoGuideActivity.class)); // the driver's setting: guidance to the pick-up point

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
		assertEquals("10.00", ((TextView) price.findViewById(R.id.qibu)).getText().toString());
		// 11.12 km: 8.12 km beyond the start price's 3 km at 2 yuan, 1.12 km beyond 10 km at half that again
		assertEquals("16.24", ((TextView) price.findViewById(R.id.licheng)).getText().toString());
		assertEquals("1.12", ((TextView) price.findViewById(R.id.yuantu)).getText().toString());
		price.findViewById(R.id.right).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xianjins_btn_text).getVisibility());

		screen.findViewById(R.id.xianjins_btn_text).performClick();
		host.run(1500);
		assertEquals(10, state(b));
		int fare = b.get("price").getAsInt();
		assertTrue(fare >= 1000 + 1624 + 112);
		assertEquals(fare, server.state.driver(DRIVER).balance());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pingjiaLayout).getVisibility());
	}

	@Test
	public void theStandInRefusesMovesTheOrdersStateDoesNotAllow() throws Exception {
		login(26.648000, 106.629000);
		JsonObject b = order(1003, 1);
		NewOrderDetailActivity screen = open(b);
		b.addProperty("bookState", 4); // the passenger cancelled meanwhile
		screen.findViewById(R.id.shangche_image).performClick();
		host.run(300);
		clickInDialog("确定");
		host.run(1000);
		assertEquals("订单当前状态不能上车", ShadowToast.getTextOfLatestToast());
		assertEquals(4, state(b));
		assertFalse(b.has("aboardTime"));

		JsonObject ended = order(1004, 1);
		ended.addProperty("bookState", 7);
		ended.addProperty("price", 2000);
		screen = open(ended);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.cuikuan).getVisibility());
		ended.addProperty("bookState", 10); // paid meanwhile
		screen.findViewById(R.id.cuikuan).performClick();
		host.run(1500);
		assertEquals("订单不在待支付状态", ShadowToast.getTextOfLatestToast());
		assertFalse(ended.has("remindTime"));
	}

	@Test
	public void carpoolScreenListsThePassengersOfTheDriversOrders() throws Exception {
		login(26.648000, 106.629000);
		JsonObject first = order(1005, 22);
		JsonObject second = order(1006, 22);
		second.addProperty("passengerId", 13900000002L);
		second.addProperty("endLatitude", 26600000L);
		NewOrderDetailActivity screen = open(first);
		List<String> passengers = texts(screen.getWindow().getDecorView(), R.id.tv_title, new ArrayList<String>());
		assertEquals(2, passengers.size());
		assertTrue(passengers.contains("139***001") && passengers.contains("139***002"));
	}

	@Test
	public void testScreenStartsGuidance() {
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		View start = find(test.getWindow().getDecorView(), "开始导航");
		start.performClick();
		Intent guide = shadowOf(test).getNextStartedActivity();
		assertEquals(BNDemoGuideActivity.class.getName(), guide.getComponent().getClassName());
		BNDemoGuideActivity screen = Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup().get();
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
}
