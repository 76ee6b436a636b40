package cn.com.valmevo.qcxtaxisj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.activity.CompleteUsersInfoActivity;
import cn.com.valmevo.qcxtaxisj.activity.DriverHomeActivity;
import cn.com.valmevo.qcxtaxisj.activity.DriverHomeNActivity;
import cn.com.valmevo.qcxtaxisj.activity.MyOrderHistoryActivity;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.standin.StandInServer;
import cn.com.valmevo.qcxtaxisj.standin.State;
import cn.com.valmevo.qcxtaxisj.three.activity.Feedback;
import cn.com.valmevo.qcxtaxisj.three.activity.Message;
import cn.com.valmevo.qcxtaxisj.three.activity.OrderHistory;
import cn.com.valmevo.qcxtaxisj.widget.FreshDownloadView;
import cn.com.valmevo.qcxtaxisj.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.ResourcesMode;
import org.robolectric.annotation.SQLiteMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.plugins.SdkCollection;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The driver's home screen (going to work, the drawer, settings, notices) and its other versions. */
@RunWith(HomeTest.ProcessPerTest.class)
public class HomeTest {
	/**
	 * Runs each test in its own Robolectric sandbox (class loader), as its own process: every test starts the
	 * program afresh, with none of the static state (MainService.started, LoopService, EventBus, TaxiState) a
	 * test before left behind.
	 */
	public static class ProcessPerTest extends RobolectricTestRunner {
		/**
		 * Holds each method's sandbox from its first request until runChild removes it, so
		 * repeated requests during one test return the same sandbox.
		 */
		private final Map<FrameworkMethod, AndroidSandbox> sandboxes = new HashMap<FrameworkMethod, AndroidSandbox>();

		public ProcessPerTest(Class<?> testClass) throws InitializationError {
			// Rebinds SandboxManager in Robolectric's injector, so every sandbox this runner
			// obtains comes from NewSandboxes.
			super(testClass, defaultInjector().bind(SandboxManager.class, NewSandboxes.class).build());
		}

		@Override
		protected synchronized AndroidSandbox getSandbox(FrameworkMethod method) {
			AndroidSandbox sandbox = sandboxes.get(method);
			if (sandbox == null) {
				// The first request for a method builds through the injected NewSandboxes, so it
				// gets a new sandbox.
				sandbox = super.getSandbox(method);
				sandboxes.put(method, sandbox);
			}
			return sandbox;
		}

		@Override
		protected AndroidSandbox getSandboxForSandboxMapping(FrameworkMethod method) {
			// Sends the mapping lookup through the same per-method cache, so the class is mapped
			// in the sandbox the test then runs in.
			return getSandbox(method);
		}

		/** The test's process ends with it. */
		@Override
		protected void runChild(FrameworkMethod method, RunNotifier notifier) {
			super.runChild(method, notifier);
			AndroidSandbox sandbox;
			// The map is updated under the runner's lock, but the shutdown runs outside it; a
			// method that never got a sandbox has nothing to shut down.
			synchronized (this) {
				sandbox = sandboxes.remove(method);
			}
			if (sandbox != null) {
				sandbox.shutdown();
			}
		}
	}

	/** A SandboxManager that builds a new sandbox each time it is asked. */
	public static class NewSandboxes extends SandboxManager {
		private final SandboxBuilder builder;
		private final SdkCollection sdks;

		@Inject
		public NewSandboxes(SandboxBuilder builder, SdkCollection sdks) {
			super(builder, sdks);
			this.builder = builder;
			this.sdks = sdks;
		}

		@Override
		public synchronized AndroidSandbox getAndroidSandbox(InstrumentationConfiguration config, Sdk sdk,
				ResourcesMode.Mode resources, LooperMode.Mode looper, SQLiteMode.Mode sqlite, GraphicsMode.Mode graphics) {
			// Builds on every call and keeps nothing, so no two tests share a sandbox; the looper
			// and graphics modes are not passed on, and the collection's highest supported SDK
			// goes in beside the test's own SDK.
			return builder.build(config, sdk, sdks.getMaxSupportedSdk(), resources, sqlite);
		}
	}

	/**
	 * Used as the login mobile; the session stores it as "_TAXI_ID", as the logout test checks.
	 */
	private static final long ID = 13800000005L;
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private AppHost host;

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Starts the program and logs the driver in through LoginActivity; with an audit, the stand-in first
	 * holds a complete profile for it with that audit (blackState), so regTaxi answers it.
	 */
	private void login(Integer audit) throws Exception {
		host = new AppHost(System.out);
		server = host.startServer();
		// With null no driver is registered, so the login ends on the profile form. The tests use
		// 0 for a passed driver, 1 for one under review and 3 for a refused one.
		if (audit != null) {
			State.Driver d = host.registered(ID);
			// registered() has already set blackState to 0; the value given here overrides it.
			d.profile.put("cjb", "2");
			d.blackState = audit;
		}
		// Runs 3500 ms after the code is submitted, before the tests read host.current.
		host.login(ID, 3500);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String button(Activity a) {
		// The label drawn on the FreshDownloadView: "收车" while on duty and "出车" while off, as the
		// tests expect.
		return ((FreshDownloadView) a.findViewById(R.id.order_do)).getCircular_text();
	}

	private String clock(Activity a) {
		// Joins three TextViews, for example "00:00:00" before the clock counts.
		return text(a, R.id.hour) + ":" + text(a, R.id.minute) + ":" + text(a, R.id.second);
	}

	/** Opens a screen with this intent from the current one, as the app would. */
	private Activity open(Intent intent) {
		// startActivity only records the intent; run's follow opens it, so host.current is the new
		// screen unless the app opened another on top within 500 ms.
		host.current.startActivity(intent);
		host.run(500);
		return host.current;
	}

	/** Clicks the view showing this text in the latest dialog. */
	private void clickInDialog(String label) {
		// Throws NullPointerException if no view shows the label, failing the test at the click.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
		host.run(800);
	}

	/** The view showing this text (or hint) in the tree. */
	private static View find(View v, String label) {
		// A missing hint becomes the string "null" here, so only a label of "null" could match it.
		if (v instanceof TextView && (label.equals(((TextView) v).getText().toString())
				|| label.equals(String.valueOf(((TextView) v).getHint())))) {
			return v;
		}
		// The ViewGroup check in the loop condition skips leaves; children are searched in order,
		// so the first match in pre-order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The class names (or else actions) of what the app started since index from. */
	private List<String> startedSince(int from) {
		List<String> names = new ArrayList<String>();
		// A subList from the recorded index, so an index equal to the size gives an empty list.
		for (Intent i : host.started.subList(from, host.started.size())) {
			// Chooser and call intents have no component, so their action stands in the list.
			names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
		}
		return names;
	}

	@Test
	public void homeChecksTheDriverThenGoesToWorkAndStopsAsTheServerAnswers() throws Exception {
		login(0);
		Activity home = host.current;
		assertTrue(home instanceof DriverHomeActivity);
		// verifyToken and getTaxiIsWork answered "passed, off duty": the home put the driver on duty.
		assertEquals(1, server.state.driver(ID).isWork);
		assertEquals(View.VISIBLE, home.findViewById(R.id.content_main).getVisibility());
		assertEquals("收车", button(home));
		assertEquals("听单中...", text(home, R.id.alertMsg));
		host.run(1500);
		// A clock that moved shows the duty time is counting.
		assertNotEquals("00:00:00", clock(home));

		home.findViewById(R.id.order_do).performClick();
		host.run(1500);
		assertEquals(2, server.state.driver(ID).isWork);
		assertEquals("出车", button(home));
		assertEquals("", text(home, R.id.alertMsg));
		String stopped = clock(home);
		host.run(1500);
		// Off duty, the clock holds its value across a further 1500 ms.
		assertEquals(stopped, clock(home));

		home.findViewById(R.id.order_do).performClick();
		host.run(1500);
		assertEquals(1, server.state.driver(ID).isWork);
		assertEquals("收车", button(home));
	}

	@Test
	public void homeAsksADriverWithoutProfileToCompleteIt() throws Exception {
		login(null);
		assertTrue(host.current instanceof CompleteUsersInfoActivity);
		// Launching again after the form was left unfilled, the home shows the prompt to complete
		// the profile.
		host.launch();
		host.run(3000);
		Activity home = host.current;
		assertTrue(home instanceof DriverHomeActivity);
		assertEquals("还差一步就可以赚钱了", text(home, R.id.center_alert));
		assertEquals("快完善信息吧！！", text(home, R.id.center_text));
		assertEquals(View.GONE, home.findViewById(R.id.content_main).getVisibility());
		home.findViewById(R.id.center_text).performClick();
		host.run(800);
		assertTrue(host.current instanceof CompleteUsersInfoActivity);
	}

	@Test
	public void homeKeepsItsStateOnRefusalsAndSendsARejectedDriverToLogin() throws Exception {
		login(0);
		Activity home = host.current;
		home.findViewById(R.id.order_do).performClick();
		host.run(1500);
		assertEquals("出车", button(home));

		// The reviewer withdrew the audit: the server refuses to put the driver on duty.
		server.state.driver(ID).blackState = 3;
		home.findViewById(R.id.order_do).performClick();
		host.run(1500);
		assertEquals("网络连接超时，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.state.driver(ID).isWork);
		assertEquals("出车", button(home));
		assertEquals("", text(home, R.id.alertMsg));

		// Its blacklist notice disables the button.
		assertTrue(server.pushAudit(ID, 3));
		host.run(1500);
		assertEquals("审核失败了，重新填写资料吧！", text(home, R.id.center_alert));
		assertFalse(home.findViewById(R.id.order_do).isEnabled());

		// Logged in elsewhere: the next start finds the token rejected and sends the driver to log in.
		server.state.driver(ID).token = "another-device";
		host.launch();
		host.run(3000);
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "登录已失效，请重新登录"));
		clickInDialog("确定");
		assertTrue(host.current instanceof LoginActivity);
		SessionAdapter session = new SessionAdapter(app);
		// Logging in again cleared the stored taxi id and token.
		assertNull(session.get("_TAXI_ID"));
		assertNull(session.get("_token"));
		session.close();
	}

	@Test
	public void drawerAndMenuOpenTheDriversScreensShareAndCall() throws Exception {
		login(0);
		Activity home = host.current;
		NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
		// Marks where this test's intents begin in host.started.
		int from = host.started.size();
		for (int id : new int[]{R.id.myorder, R.id.user_collection, R.id.cutomeLine, R.id.pingjia, R.id.shareApp,
				R.id.contact, R.id.feedback}) {
			// Runs the item's action as a tap would; each run lets follow record and open what the
			// item started.
			nav.getMenu().performIdentifierAction(id, 0);
			host.run(300);
		}
		nav.getHeaderView(0).findViewById(R.id.personInfoView).performClick();
		host.run(300);
		assertEquals(java.util.Arrays.asList(MyOrderHistoryActivity.class.getName(), MyQainBaoActivity.class.getName(),
				Message.class.getName(), PingJiaActivity.class.getName(), Intent.ACTION_CHOOSER, Intent.ACTION_CALL,
				AppSetActivity.class.getName(), CompleteUsersInfoActivity.class.getName()), startedSince(from));
		// Index from+4 is the chooser for shareApp, whose EXTRA_INTENT carries the share itself.
		Intent share = host.started.get(from + 4).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("一路黔行，黔出行"));
		// Index from+5 is the contact item's call.
		assertEquals("tel:0000-00000000", host.started.get(from + 5).getDataString());

		// MenuFragment, the drawer of DriverHomePageActivity.
		Activity page = open(new Intent(app, DriverHomePageActivity.class));
		from = host.started.size();
		for (int id : new int[]{R.id.mytakepart_view, R.id.mymoney_view, R.id.myshort_view, R.id.mybreak_view,
				R.id.myidea_view, R.id.person_info_layout, R.id.share_view}) {
			page.findViewById(id).performClick();
			host.run(300);
		}
		assertEquals(java.util.Arrays.asList(OrderHistory.class.getName(), MyQainBaoActivity.class.getName(),
				Message.class.getName(), PingJiaActivity.class.getName(), AppSetActivity.class.getName(),
				CompleteUsersInfoActivity.class.getName(), Intent.ACTION_CHOOSER), startedSince(from));
	}

	@Test
	public void settingsSendFeedbackCheckForUpdatesShowGuidesAndSwitchAccount() throws Exception {
		login(0);
		Activity set = open(new Intent(host.current, AppSetActivity.class));
		set.findViewById(R.id.myidea_view).performClick();
		host.run(500);
		Activity feedback = host.current;
		assertTrue(feedback instanceof Feedback);
		((EditText) find(feedback.getWindow().getDecorView(), "请输入您的意见或建议")).setText("夜间导航声音太小");
		find(feedback.getWindow().getDecorView(), "提交").performClick();
		host.run(1000);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		assertEquals(1, server.state.suggestions.size());
		// Suggestions are stored as the JSON text the app sent, so the check looks for the content
		// field in it.
		assertTrue(server.state.suggestions.get(0).contains("\"content\":\"夜间导航声音太小\""));

		// A version newer than the app's makes the update check show a dialog with versionMark.
		server.state.version = "9.9";
		server.state.versionMark = "修复导航问题";
		server.state.versionPath = "http://127.0.0.1/YdWeb/files/app.apk";
		set.findViewById(R.id.update_view).performClick();
		host.run(1500);
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "修复导航问题"));
		int from = host.started.size();
		clickInDialog("确定");
		// Confirming starts a view of the download path rather than a download inside the app.
		assertEquals(Intent.ACTION_VIEW, host.started.get(from).getAction());
		assertEquals("http://127.0.0.1/YdWeb/files/app.apk", host.started.get(from).getDataString());

		set.findViewById(R.id.use_view).performClick();
		host.run(300);
		// The guide and about screens are a WebActivity given a url and title extra.
		assertEquals("file:///android_asset/web/help_shanxi.html", host.current.getIntent().getStringExtra("url"));
		assertEquals("使用指南", host.current.getIntent().getStringExtra("title"));
		set.findViewById(R.id.about_view).performClick();
		host.run(300);
		assertEquals("file:///android_asset/web/about.htm", host.current.getIntent().getStringExtra("url"));
		assertTrue(host.current instanceof WebActivity);

		set.findViewById(R.id.btn_change).performClick();
		host.run(300);
		// Confirming the account switch opens the login screen, finishes settings and clears the
		// session.
		clickInDialog("确定");
		assertTrue(host.current instanceof LoginActivity);
		assertTrue(set.isFinishing());
		SessionAdapter session = new SessionAdapter(app);
		assertNull(session.get("_TAXI_ID"));
		assertNull(session.get("_token"));
		session.close();
	}

	@Test
	public void settingsRefuseEmptyFeedbackAndKeepTheSessionWhenLogoutIsCancelled() throws Exception {
		login(0);
		Activity set = open(new Intent(host.current, AppSetActivity.class));
		set.findViewById(R.id.myidea_view).performClick();
		host.run(300);
		find(host.current.getWindow().getDecorView(), "提交").performClick();
		host.run(500);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertTrue(server.state.suggestions.isEmpty());

		// No newer version: the check shows nothing.
		int dialogs = ShadowDialog.getShownDialogs().size();
		set.findViewById(R.id.update_view).performClick();
		host.run(1500);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		set.findViewById(R.id.btn_exit).performClick();
		host.run(300);
		// Cancelling logout keeps the settings screen and the stored taxi id.
		clickInDialog("取消");
		assertFalse(set.isFinishing());
		SessionAdapter session = new SessionAdapter(app);
		assertEquals("" + ID, session.get("_TAXI_ID"));

		set.findViewById(R.id.btn_exit).performClick();
		host.run(300);
		clickInDialog("确定");
		assertTrue(host.current instanceof LoginActivity);
		// The same SessionAdapter opened before logout now reads no taxi id.
		assertNull(session.get("_TAXI_ID"));
		session.close();
		// With no stored driver, the start goes to login again.
		host.launch(); // the next start, as for a driver not stored
		host.run(3500);
		assertTrue(host.current instanceof LoginActivity);
	}

	@Test
	public void auditNoticeFromTheServerPutsTheApprovedDriverToWork() throws Exception {
		login(1);
		Activity home = host.current;
		assertTrue(home instanceof DriverHomeActivity);
		assertEquals("请等待1-2个工作日，审核中...", text(home, R.id.center_alert));
		assertEquals(View.VISIBLE, home.findViewById(R.id.registerView).getVisibility());
		// A driver under review is left off duty and shown the waiting notice.
		assertEquals(2, server.state.driver(ID).isWork);

		assertTrue(server.pushAudit(ID, 0));
		// After the approval notice the home shows the working view and puts the driver on duty
		// without a click.
		host.run(2500);
		assertEquals(View.GONE, home.findViewById(R.id.registerView).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.content_main).getVisibility());
		assertEquals("收车", button(home));
		assertEquals("听单中...", text(home, R.id.alertMsg));
		assertEquals(1, server.state.driver(ID).isWork);
	}

	@Test
	public void otherHomeVersionsOpenFromTheirOwnStart() throws Exception {
		login(0);
		Activity page = open(new Intent(app, DriverHomePageActivity.class));
		host.run(1000);
		// The page reaches its own enabled button after 1000 ms, as it reads the driver's state
		// itself.
		assertTrue(page.findViewById(R.id.order_do).isEnabled());
		page.findViewById(R.id.order_do).performClick();
		host.run(1000);
		assertEquals(2, server.state.driver(ID).isWork);

		// DriverHomeNActivity finds the driver off duty and puts it on duty; its @OnClick (numeric ids) works.
		Activity n = open(new Intent(app, DriverHomeNActivity.class));
		// The earlier screen left the driver off duty; this one puts the driver back on duty
		// within 2000 ms.
		host.run(2000);
		assertEquals(1, server.state.driver(ID).isWork);
		n.findViewById(R.id.order_do).performClick();
		host.run(1000);
		assertEquals(2, server.state.driver(ID).isWork);

		Activity light = open(new Intent(app, LightOnActivity.class));
		int flags = light.getWindow().getAttributes().flags;
		// Each flag is masked out on its own, so both must be set on the window.
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		assertFalse(light.isFinishing());
		host.run(2300);
		// The screen finishes on its own within the 2300 ms run, having been open for 500 ms
		// before.
		assertTrue(light.isFinishing());

		// This screen finishes within open's 500 ms run.
		assertTrue(open(new Intent(app, WXEntryActivity.class)).isFinishing());
	}
}
