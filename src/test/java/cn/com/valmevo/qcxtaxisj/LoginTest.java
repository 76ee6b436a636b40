/*
 * Drives the app from launch to a first login through an AppHost wired to a StandInServer. The
 * test checks each refusal toast in turn before the successful attempt. The helper submit fills
 * the login form and clicks submit, then advances the host so the answer shows. At the end the
 * test compares the code the server issued with Util.genericCheckCode for the number, and the
 * session's id and token with the server's record of that driver.
 */
package cn.com.valmevo.qcxtaxisj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.com.valmevo.qcxtaxisj.activity.CompleteUsersInfoActivity;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.standin.StandInServer;
import cn.com.valmevo.qcxtaxisj.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the program's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private StandInServer server;

	/**
	 * Stops the server this test started, if any, so the next test can start its own.
	 */
	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	private void submit(AppHost host, String mobile, String code, boolean terms) {
		// Assumes the login screen is the current activity; any other screen fails the test with a
		// ClassCastException.
		LoginActivity login = (LoginActivity) host.current;
		((EditText) login.findViewById(R.id.login_mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.login_code)).setText(code);
		((android.widget.CheckBox) login.findViewById(R.id.tiaokuan)).setChecked(terms);
		login.findViewById(R.id.login_submit).performClick();
		// Advances the host 800 ms so the toast or the next screen exists before the caller
		// asserts.
		host.run(800);
	}

	@Test
	public void newDriverLogsInWithTheSmsCodeAndCompletesTheProfile() throws Exception {
		AppHost host = new AppHost(System.out);
		server = host.startServer();
		host.launch();
		host.run(3500);
		assertTrue(host.current instanceof LoginActivity);

		// Five digits fail the number check before the terms or the code are looked at.
		submit(host, "12345", "", true);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		submit(host, "13800000001", "", false);
		assertEquals("请勾选服务条款", ShadowToast.getTextOfLatestToast());
		submit(host, "13800000001", "", true);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

		host.current.findViewById(R.id.login_sendmsg).performClick();
		host.run(800);
		assertEquals(Util.genericCheckCode("13800000001"), server.state.codes.get("13800000001"));
		// Picks a code that cannot match: "1111" when the issued code is "0000", otherwise "0000".
		String wrong = "0000".equals(server.state.codes.get("13800000001")) ? "1111" : "0000";
		submit(host, "13800000001", wrong, true);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(host.current instanceof LoginActivity);

		submit(host, "13800000001", server.state.codes.get("13800000001"), true);
		assertTrue(host.current instanceof CompleteUsersInfoActivity);
		SessionAdapter session = new SessionAdapter(RuntimeEnvironment.getApplication());
		assertEquals("13800000001", session.get("_TAXI_ID"));
		assertNotNull(session.get("_token"));
		assertEquals(server.state.driver(13800000001L).token, session.get("_token"));
		session.close();
	}
}
