/*
 * Runs the app end to end under Robolectric. Each test starts it through AppHost with a local
 * server, logs a driver in and waits for the home screen, then moves through screens as a driver
 * would. Helpers read lists and dialogs by joining the visible text of their view trees with "|",
 * and tap rows and buttons, letting the host run for a set time after each step so that server
 * replies arrive. The tests check both what the screens show and what the server recorded, such as
 * read flags, balances and started services.
 */
package cn.com.valmevo.qcxtaxisj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.daldavik.pulltorefresh.library.PullToRefreshListView;
import cn.com.valmevo.qcxtaxisj.activity.DriverHomeActivity;
import cn.com.valmevo.qcxtaxisj.standin.StandInServer;
import cn.com.valmevo.qcxtaxisj.three.activity.Message;
import cn.com.valmevo.qcxtaxisj.three.activity.MyAccountActivity;
import cn.com.valmevo.qcxtaxisj.three.activity.RechargeActivity;
import cn.com.valmevo.qcxtaxisj.three.activity.WeatherCitySetting;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.three.activity.Setting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ratings, messages, the account, settings and the older tabbed home, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The one driver every test registers and logs in.
	 */
	private static final long ID = 13800000010L;
	private StandInServer server;
	private AppHost host;

	@After
	public void stop() throws Exception {
		// host stays null if a test fails before logging in, so there is nothing to stop.
		if (host != null) {
			host.stop();
		}
	}

	/** Starts the program and logs in a driver whose profile the stand-in holds, passed: the home screen opens. */
	private DriverHomeActivity login() throws Exception {
		host = new AppHost(System.out);
		server = host.startServer();
		host.registered(ID).profile.put("cjb", "2");
		host.login(ID, 0);
		// Gives up after 20 rounds of 500 ms; if home never opened, the cast on return fails
		// loudly.
		for (int i = 0; i < 20 && !(host.current instanceof DriverHomeActivity); i++) {
			host.run(500); // through WelcomeActivity to the home screen
		}
		// a position fix: the driver's device reports it over UDP, so the stand-in knows where to push
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(26.647661);
		fix.setLongitude(106.630153);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.current.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// 2500 ms gives the fix time to reach the server before a test pushes to this driver.
		host.run(2500);
		return (DriverHomeActivity) host.current;
	}

	/** Opens the home drawer's item, as the driver taps it. */
	private Activity drawer(DriverHomeActivity home, int item) {
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
		// 1500 ms lets the item's screen open before host.current is returned.
		host.run(1500);
		return host.current;
	}

	/** The texts of the list's rows (its adapter's views), headers and footers left out. */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		// With headers or footers, getAdapter returns a wrapping adapter whose count includes
		// them, so the loop runs from the header count up to count minus footers.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// getView with no recycled view builds a fresh row, so rows off screen are read too.
			texts.add(text(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	/** The views of this type in the tree, in order. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> all(View v, Class<T> type, List<T> found) {
		// Checks a view before its children, so matches come in depth-first layout order; the
		// first list found is the first in the layout.
		if (type.isInstance(v)) {
			found.add((T) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all(((ViewGroup) v).getChildAt(i), type, found);
		}
		return found;
	}

	/** Taps the list's row (index among its rows). */
	private void tap(ListView list, int row) {
		// row counts past the headers, so row 0 is the first data row; p is passed as both
		// position and id.
		int p = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		host.run(800);
	}

	/** The text its footer shows. */
	private static String footer(ListView list) {
		// The wrapping adapter puts footers last, so the last item is the footer.
		return text(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
	}

	/** All the text shown in a view tree. */
	private static String text(View v) {
		StringBuilder sb = new StringBuilder();
		// Each visible label's text is followed by "|", so a one-label row reads like "遵义|".
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('|');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			// Children of a group that is not VISIBLE are skipped, whether it is invisible or
			// gone.
			if (v.getVisibility() == View.VISIBLE) sb.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	@Test
	public void ratingsListThePassengersRatingsNewestFirstAndPullUpAppends() throws Exception {
		DriverHomeActivity home = login();
		// Stars are i%5+1, so passenger 12 gets 3 stars and passenger 1 gets 2, which the star
		// strings below check.
		for (int i = 1; i <= 12; i++) {
			server.rate(ID, "乘客" + i, i % 5 + 1);
		}
		PingJiaActivity pingJia = (PingJiaActivity) drawer(home, R.id.pingjia);
		PullToRefreshListView list = (PullToRefreshListView) pingJia.findViewById(R.id.pullListview);
		List<String> shown = rows(list.getRefreshableView());
		// One page holds 10 rows, newest first: passengers 12 down to 3.
		assertEquals(10, shown.size());
		assertTrue(shown.get(0), shown.get(0).startsWith("乘客12 ") && shown.get(0).endsWith("★★★☆☆|"));
		assertTrue(shown.get(9).startsWith("乘客3 "));

		pingJia.onPullUpToRefresh(list); // the list's pull-up
		host.run(1000);
		shown = rows(list.getRefreshableView());
		// The pull-up appends the last two rows, making 12, and the footer then says there are no
		// more.
		assertEquals(12, shown.size());
		// The space after the name keeps "乘客1" from matching "乘客12".
		assertTrue(shown.get(11).startsWith("乘客1 ") && shown.get(11).endsWith("★★☆☆☆|"));
		assertEquals("没有更多评价了|", footer(list.getRefreshableView()));

		server.rate(ID, "乘客13", 5);
		pingJia.onPullDownToRefresh(list);
		host.run(1000);
		shown = rows(list.getRefreshableView());
		// Pull-down reloads only the first page: 10 rows again, with the new 5-star rating on top.
		assertEquals(10, shown.size());
		assertTrue(shown.get(0).startsWith("乘客13 ") && shown.get(0).endsWith("★★★★★|"));
	}

	@Test
	public void pushedMessagesAreListedUnreadAndOpeningOneMarksItReadOrOpensItsLink() throws Exception {
		DriverHomeActivity home = login();
		assertTrue(server.pushMessage(ID, 1, "系统将于今晚维护", ""));
		assertTrue(server.pushMessage(ID, 2, "您本周的奖励已到账", "http://127.0.0.1:18087/YdWeb/award"));
		assertTrue(server.pushMessage(ID, 2, "请按时参加培训", ""));
		host.run(1000);
		assertEquals(3, server.state.driver(ID).echoes.size()); // MsgNotifier got each push and echoed it

		Message msgs = (Message) drawer(home, R.id.cutomeLine);
		List<PullToRefreshListView> lists = all(msgs.getWindow().getDecorView(), PullToRefreshListView.class,
				new ArrayList<PullToRefreshListView>());
		ListView system = lists.get(0).getRefreshableView(), personal = lists.get(1).getRefreshableView();
		// The type 1 push goes to the system list and the type 2 pushes to the personal list,
		// newest first.
		assertEquals(Arrays.asList("系统将于今晚维护|"), rows(system));
		assertEquals(Arrays.asList("请按时参加培训|", "您本周的奖励已到账|"), rows(personal));
		TextView unread = (TextView) personal.getAdapter().getView(personal.getHeaderViewsCount(), null, personal);
		// Row 0 is the newest personal message, and as unread it is bold.
		assertEquals(Typeface.BOLD, unread.getTypeface().getStyle());

		tap(personal, 1); // the message with a link: marked read at the server, its page opens
		assertTrue(host.current instanceof WebActivity);
		assertEquals("http://127.0.0.1:18087/YdWeb/award", host.current.getIntent().getStringExtra("url"));
		// The server keeps messages in push order: 0 is the maintenance notice, 1 the award, 2 the
		// training. Only the tapped one becomes read.
		assertEquals(true, server.state.driver(ID).messages.get(1).get("read"));
		assertEquals(false, server.state.driver(ID).messages.get(2).get("read"));
		TextView read = (TextView) personal.getAdapter().getView(personal.getHeaderViewsCount() + 1, null, personal);
		// A row with no typeface set counts as normal weight.
		assertEquals(Typeface.NORMAL, read.getTypeface() == null ? Typeface.NORMAL : read.getTypeface().getStyle());

		tap(system, 0); // without a link: its text in a dialog
		// A message without a link shows its text in a dialog instead of opening a page.
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("系统将于今晚维护"));
		assertEquals(true, server.state.driver(ID).messages.get(0).get("read"));
	}

	/** Clicks the shown text view (or the button holding it) with this text in the tree. */
	private boolean click(View v, String label) {
		// Only views that are shown count, so hidden copies of a label are passed over.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()) {
			(v.isClickable() ? v : (View) v.getParent()).performClick(); // a dialog's label sits in its button
			host.run(1500);
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			// Stops at the first match in depth-first order and returns false if none is found.
			if (click(((ViewGroup) v).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}

	private String dialog() {
		// Text of the most recently shown dialog.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * The host's part for the tabbed home: starting the tabs' activities (LocalActivityManager) asks the SDK sandbox,
	 * which Robolectric does not have, whether the intent is for it. It is not.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so LocalActivityManager starts tab activities as ordinary ones.
			return false;
		}
	}

	@Test
	@Config(shadows = NoSdkSandbox.class)
	public void tabbedHomeShowsTheDriversFiguresAndTheOperatorsMenu() throws Exception {
		DriverHomeActivity home = login();
		// 2550 is credited in cents and shows as 25.50 on the me tab.
		server.state.credit(ID, "13900000001", 2550);
		// Each menu row holds a label, a second field and the name of the activity class the More
		// tab opens.
		server.state.menu.add(new String[] {"我的账户", "2", MyAccountActivity.class.getName()});
		server.state.menu.add(new String[] {"系统设置", "2", Setting.class.getName()});
		// The host's part too: as on Android, a tab's activity has the group as its parent (Robolectric's
		// getParent answers only what is set on its shadow).
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity a, Bundle state) {
				// mParent is read by reflection and set on the shadow before onCreate runs, so a
				// tab's getParent returns the TabGroup.
				shadowOf(a).setParent(ReflectionHelpers.<Activity>getField(a, "mParent"));
			}
			public void onActivityCreated(Activity a, Bundle state) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle state) {}
			public void onActivityDestroyed(Activity a) {}
		});
		home.startActivity(new Intent(home, TabGroup.class)); // as NewOrderReceiver opens it
		host.run(2500);
		TabGroup tabs = (TabGroup) host.current;

		Activity me = tabs.getLocalActivityManager().getActivity("me");
		assertEquals("25.50", ((TextView) me.findViewById(R.id.me_line_rmb_val)).getText().toString());
		assertEquals("1", ((TextView) me.findViewById(R.id.me_line_callNumber_val)).getText().toString());

		Activity more = tabs.getLocalActivityManager().getActivity("more");
		// Entries appear in menu order, one label each.
		assertEquals("我的账户|系统设置|", text(more.findViewById(R.id.three_custom_panel)));
		((ViewGroup) more.findViewById(R.id.three_custom_panel)).getChildAt(1).performClick(); // its second entry
		host.run(1500);
		// The second entry opens Setting, the class named in its menu row.
		assertTrue(host.current instanceof Setting);
	}

	/** Opens a screen the way the More page opens a menu entry's activity. */
	private Activity open(Class<?> screen) {
		// Starts the screen by component from a class name string, since menu rows carry names
		// rather than classes.
		host.current.startActivity(new Intent().setComponent(new ComponentName(host.current, screen.getName())));
		host.run(1500);
		return host.current;
	}

	/** Types the card and its password, picks the face value and confirms the recharge. */
	private void recharge(Activity r, String number, String pwd, int fee) {
		((EditText) r.findViewById(R.id.recharge_number)).setText(number);
		((EditText) r.findViewById(R.id.recharge_pwd)).setText(pwd);
		((RadioGroup) r.findViewById(R.id.recharge_radiogroup)).check(fee == 30 ? R.id.recharge_radio_30
				: fee == 50 ? R.id.recharge_radio_50 : R.id.recharge_radio_100);
		// Any fee other than 30 or 50 picks the 100 button.
		r.findViewById(R.id.recharge_ok).performClick();
		host.run(300);
		// The first dialog confirms the chosen face value; tapping 继续充值 goes on with the recharge.
		assertTrue(dialog(), dialog().contains("当前选择充值卡面额为:" + fee + "元"));
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续充值");
	}

	@Test
	public void aPrepaidCardRechargeIsAnsweredUnpaidAndTheAccountListsTheFares() throws Exception {
		login();
		server.state.credit(ID, "13900000001", 2550);
		Activity r = open(RechargeActivity.class);
		r.findViewById(R.id.recharge_ok).performClick(); // the screen's own check: no card number
		assertEquals("卡号格式不正确", ShadowToast.getTextOfLatestToast());
		recharge(r, "123456789012345", "888899990000", 50);
		// The server answers the recharge as not credited, so the screen stays open and the
		// balance is unchanged.
		assertTrue(dialog(), dialog().contains("充值未到账"));
		assertFalse(r.isFinishing());
		assertEquals(2550, server.state.driver(ID).balance());

		MyAccountActivity account = (MyAccountActivity) open(MyAccountActivity.class);
		// Page 0 of the pager is the balance page.
		View balance = ((ViewPager) account.findViewById(R.id.account_pager)).getChildAt(0);
		assertEquals("25.50", ((TextView) balance.findViewById(R.id.acc_totle)).getText().toString());
		List<String> shown = rows(((PullToRefreshListView) balance.findViewById(R.id.account_list)).getRefreshableView());
		assertEquals(1, shown.size());
		// The only row is the fare credited above, shown in yuan.
		assertTrue(shown.get(0), shown.get(0).contains("收到车费") && shown.get(0).contains("25.50"));
		// recreated, as after a rotation: the restored balance page loads again
		account = Robolectric.buildActivity(MyAccountActivity.class).setup().recreate().get();
		host.run(1500);
		balance = ((ViewPager) account.findViewById(R.id.account_pager)).getChildAt(0);
		assertEquals("25.50", ((TextView) balance.findViewById(R.id.acc_totle)).getText().toString());
	}

	@Test
	public void settingsKeepTheSwitchesAndTheWeatherCityChosenBySearch() throws Exception {
		login();
		Setting setting = (Setting) open(Setting.class);
		setting.findViewById(R.id.voice_is_player_layout).performClick();
		SessionAdapter session = new SessionAdapter(setting);
		// Tapping the voice row turns speech off: it is stored as "0" and mirrored in TaxiApp.
		assertEquals("0", session.get(Setting._VOICE_PLAYER));
		assertFalse(TaxiApp.isVoiceTTSPlayer);

		setting.findViewById(R.id.weather_city_layout).performClick();
		host.run(1000);
		WeatherCitySetting cities = (WeatherCitySetting) host.current;
		((EditText) cities.findViewById(R.id.weather_city_edit)).setText("遵义");
		ListView list = (ListView) cities.findViewById(R.id.weather_city_list);
		// Searching for 遵义 finds exactly one city.
		assertEquals(Arrays.asList("遵义|"), rows(list));
		// The row is tapped by position only; the screen then finishes with its result.
		list.performItemClick(null, 0, 0);
		assertTrue(cities.isFinishing());
		ShadowActivity.IntentForResult asked = shadowOf(setting).getNextStartedActivityForResult();
		// Robolectric does not deliver activity results on its own, so the test hands the pending
		// result back to Setting.
		shadowOf(setting).receiveResult(asked.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("遵义", ((TextView) setting.findViewById(R.id.weather_city_text)).getText().toString());
		assertEquals("遵义", session.get(Setting._WEATHER_CITY_NAME));
		// The city's id from the city database is stored next to its name.
		assertEquals("520300", session.get(Setting._WEATHER_CITY_NUMBER));
		// Closes the adapter opened for these reads.
		session.close();
	}

	@Test
	public void theOlderWelcomeKeepsTheServersPictureStartsTheServiceAndOpensTheHome() throws Exception {
		DriverHomeActivity home = login();
		String picture = "http://127.0.0.1:18087/YdWeb/files/welcome.png";
		server.state.welcomePicUrl = picture;
		// Marks where this test's intents begin in the host's started list.
		int from = host.started.size();
		home.startActivity(new Intent(home, Welcome.class)); // its own start
		host.run(300);
		assertTrue(host.current instanceof Welcome);
		for (int i = 0; i < 16 && !(host.current instanceof DriverHomeActivity); i++) {
			host.run(500);
		}
		assertTrue(host.current instanceof DriverHomeActivity);
		// The server's picture address is kept in the cache under _welcome_url.
		assertEquals(picture, LocalPreferences.getInstance(host.current).getCacheString("_welcome_url"));
		// The first intent after the mark is Welcome itself, and the next is MainService.
		Intent service = host.started.get(from + 1);
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());
		assertEquals(ID, service.getLongExtra("id", 0));
		// The service gets the driver id and a city id as extras.
		assertEquals(520100, service.getIntExtra("cityId", 0));
	}
}
