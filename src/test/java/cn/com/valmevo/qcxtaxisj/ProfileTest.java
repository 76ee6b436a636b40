package cn.com.valmevo.qcxtaxisj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.activity.CameraActivity;
import cn.com.valmevo.qcxtaxisj.activity.CompleteUsersInfoActivity;
import cn.com.valmevo.qcxtaxisj.activity.DriverHomeActivity;
import cn.com.valmevo.qcxtaxisj.activity.LoginNewActivity;
import cn.com.valmevo.qcxtaxisj.activity.WelcomeActivity;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.order.activity.CompanySelectActivity;
import cn.com.valmevo.qcxtaxisj.standin.StandInServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The driver's profile (CompleteUsersInfoActivity, with its city, company, car model and photos) and the
 * other versions of the login and profile screens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;
	private AppHost host;

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	/** From the program's start, a new driver logs in with the SMS code: the app opens the profile screen. */
	private CompleteUsersInfoActivity login(String mobile) throws Exception {
		host = new AppHost(System.out);
		server = host.startServer();
		host.launch();
		host.run(3500);
		sms(host.current, R.id.login_mobile, mobile, R.id.login_sendmsg, R.id.login_code);
		((CheckBox) host.current.findViewById(R.id.tiaokuan)).setChecked(true);
		host.current.findViewById(R.id.login_submit).performClick();
		host.run(800);
		return (CompleteUsersInfoActivity) host.current;
	}

	/** Types the mobile number, asks for the code and types the code the stand-in's SMS gateway sent. */
	private void sms(Activity a, int mobileId, String mobile, int sendId, int codeId) {
		((EditText) a.findViewById(mobileId)).setText(mobile);
		a.findViewById(sendId).performClick();
		host.run(800);
		((EditText) a.findViewById(codeId)).setText(server.state.codes.get(mobile));
	}

	/** A small real JPEG whose colour is rgb at its top left corner. */
	private File jpeg(int rgb) throws Exception {
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				img.setRGB(x, y, rgb + x * 3 + y);
			}
		}
		File f = tmp.newFile();
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** The uploaded file the URL names is an image of about colour rgb at its top left corner. */
	private void assertPhoto(String url, int rgb) throws Exception {
		byte[] data = server.state.files.get(url.substring(url.lastIndexOf('/') + 1));
		int got = ImageIO.read(new ByteArrayInputStream(data)).getRGB(0, 0);
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(url, Math.abs((got >> shift & 255) - (rgb >> shift & 255)) < 12);
		}
	}

	/** Hands a result to the caller for the last screen it opened for a result. */
	private void answer(Activity caller, int code, Intent data) {
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, code, data);
		host.run(300);
	}

	/** Acts as the camera or cropper the caller opened: writes the image to the "output" Uri it was given. */
	private void writeOutput(Activity caller, File image) throws Exception {
		Intent i = shadowOf(caller).peekNextStartedActivityForResult().intent;
		ImageIO.write(ImageIO.read(image), "jpg", new File(((Uri) i.getParcelableExtra("output")).getPath()));
		answer(caller, Activity.RESULT_OK, new Intent());
	}

	/** Chooses item index of the action sheet or list on top. */
	private void choose(int index) {
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class).performItemClick(null, index, index);
		host.run(300);
	}

	/** Picks the photo for the picture slot (its grid position; -1: the head) from the picker. */
	private void pick(Activity a, int slot, File image) {
		tap(a, slot);
		choose(0);
		answer(a, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
	}

	private void tap(Activity a, int slot) {
		if (slot < 0) {
			a.findViewById(R.id.imagehead).performClick();
		} else {
			((AdapterView<?>) a.findViewById(R.id.noscollGridview)).performItemClick(null, slot, slot);
		}
	}

	/** The city (the first of CityActivity's list, 贵阳) and the second company of that city. */
	private void cityAndCompany(Activity a) {
		city(a);
		company(a);
	}

	private void city(Activity a) {
		a.findViewById(R.id.city_select).performClick();
		host.run(500);
		find(host.current.getWindow().getDecorView(), AdapterView.class).performItemClick(null, 0, 0);
		host.run(300);
	}

	private void company(Activity a) {
		a.findViewById(R.id.info_company).performClick();
		host.run(800);
		CompanySelectActivity companies = (CompanySelectActivity) host.current;
		((AdapterView<?>) companies.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		answer(a, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
	}

	private void type(Activity a, String name, String plate, String colour) {
		((EditText) a.findViewById(R.id.taxi_name)).setText(name);
		((EditText) a.findViewById(R.id.car_number)).setText(plate);
		((EditText) a.findViewById(R.id.car_color)).setText(colour);
	}

	/** Submits the profile, confirms, and waits this long. */
	private void submit(Activity a, long millis) {
		a.findViewById(R.id.submit).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		host.run(millis);
	}

	private void pickFromList(String item) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < d.getListView().getCount(); i++) {
			if (item.equals(d.getListView().getItemAtPosition(i))) {
				d.getListView().performItemClick(null, i, i);
			}
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(800);
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Clicks the shown text view with this text. */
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

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String session(String key) {
		SessionAdapter s = new SessionAdapter(RuntimeEnvironment.getApplication());
		try {
			return s.get(key);
		} finally {
			s.close();
		}
	}

	@Test
	public void newDriverCompletesTheProfileWithPhotosAndReturnsToTheHomeScreen() throws Exception {
		CompleteUsersInfoActivity info = login("13800000002");
		info.findViewById(R.id.register_zhuanche).performClick(); // a private car (switching clears the form)
		cityAndCompany(info);
		assertEquals("贵阳", text(info, R.id.city_select));
		assertEquals("贵阳客运出租汽车公司", text(info, R.id.info_company));

		// the car's level, then a model of that level (getCx)
		info.findViewById(R.id.car_lv_layout).performClick();
		pickFromList("商务车");
		assertEquals("别克GL8", text(info, R.id.car_type));
		info.findViewById(R.id.car_type_layout).performClick();
		pickFromList("本田奥德赛");
		type(info, "张师傅", "贵A12345", "白色");

		// the head from the picker, cropped; three papers from the picker, the driving licence from CameraActivity
		pick(info, -1, jpeg(0x3366aa));
		writeOutput(info, jpeg(0x3366aa));
		for (int slot = 0; slot < 4; slot++) {
			if (slot == 2) {
				tap(info, slot);
				choose(1);
				assertTrue(host.current instanceof CameraActivity);
				// CameraActivity answers the path of the photo taken
				answer(info, Activity.RESULT_OK, new Intent().putExtra("path", jpeg(0x306090).getPath()));
			} else {
				pick(info, slot, jpeg(0x102030 * (slot + 1)));
			}
		}
		submit(info, 3000);

		Map<String, String> p = server.state.driver(13800000002L).profile;
		assertEquals("张师傅", p.get("_DRIVER_NAME"));
		assertEquals("贵A12345", p.get("_TAXI_NUMBER"));
		assertEquals("白色", p.get("_CAR_COLOR"));
		assertEquals("520100", p.get("_CITY_ID"));
		assertEquals("52010002", p.get("_TAXI_COMPANYID"));
		assertEquals("3", p.get("cjb"));
		assertEquals("本田奥德赛", p.get("cxmc"));
		assertPhoto(p.get("_AVATAR_IMAGE"), 0x3366aa);
		String[] papers = {"sfzzp", "scsfzzp", "jszzp", "xxzzp"};
		for (int slot = 0; slot < 4; slot++) {
			assertPhoto(p.get(papers[slot]), 0x102030 * (slot + 1));
		}
		assertEquals("张师傅", session("_TAXI_NAME"));
		// back on the home screen, which reloads the driver's state: the profile passed, so it shows the work panel
		assertTrue(info.isFinishing());
		assertEquals(View.VISIBLE, DriverHomeActivity.self.findViewById(R.id.content_main).getVisibility());
	}

	@Test
	public void theProfileIsRefusedUntilEveryFieldIsGivenAndWhenTheServerOrUploadFails() throws Exception {
		login("13800000003");
		// the screen opens from the home screen's drawer menu and from its "完善资料" too
		DriverHomeActivity.self.findViewById(R.id.personInfoView).performClick();
		host.run(500);
		assertTrue(host.current instanceof CompleteUsersInfoActivity);
		DriverHomeActivity.self.findViewById(R.id.center_text).performClick();
		host.run(500);
		CompleteUsersInfoActivity info = (CompleteUsersInfoActivity) host.current;
		String[] refusals = {"请选择头像", "请选择城市", "请选择公司", "请填写司机姓名", "请填写正确的车牌号", "请填写车身颜色",
				"请添加身份证照片"};
		for (int step = 0; step < refusals.length; step++) {
			if (step == 1) {
				pick(info, -1, jpeg(0x3366aa));
				writeOutput(info, jpeg(0x3366aa));
			} else if (step == 2) {
				city(info);
			} else if (step == 3) {
				company(info);
			} else if (step > 3) {
				type(info, "王师傅", step == 4 ? "贵A123" : "贵A54321", step == 5 ? "白1" : "白色");
			}
			submit(info, 100);
			assertEquals(refusals[step], ShadowToast.getTextOfLatestToast());
		}
		// a taxi needs all five papers
		for (int slot = 0; slot < 4; slot++) {
			pick(info, slot, jpeg(0x102030));
		}
		submit(info, 100);
		assertEquals("请添加资格证照片", ShadowToast.getTextOfLatestToast());
		pick(info, 4, jpeg(0x102030));

		// the server refuses a token that is no longer current (the driver logged in elsewhere)
		server.state.driver(13800000003L).token = "elsewhere";
		submit(info, 3000);
		assertEquals("身份验证失败，请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(server.state.driver(13800000003L).profile.get("_DRIVER_NAME"));
		// the web server is down: the head can't be uploaded
		server.stop();
		server = null;
		submit(info, 1000);
		assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
	}

	/** Opens the screen with the intent the app would build, as the host follows it. */
	private Activity open(Class<? extends Activity> cls) {
		RuntimeEnvironment.getApplication().startActivity(
				new Intent(RuntimeEnvironment.getApplication(), cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.run(500);
		return host.current;
	}

	@Test
	public void theOtherVersionsOfTheLoginAndProfileScreensDoTheirJobs() throws Exception {
		host = new AppHost(System.out);
		server = host.startServer();
		// LoginNewActivity logs in like LoginActivity: a new driver goes on to complete the profile
		Activity login = open(LoginNewActivity.class);
		sms(login, R.id.login_mobile, "13800000004", R.id.login_sendmsg, R.id.login_code);
		((CheckBox) login.findViewById(R.id.tiaokuan)).setChecked(true);
		login.findViewById(R.id.login_submit).performClick();
		host.run(800);
		assertTrue(host.current instanceof CompleteUsersInfoActivity);
		assertEquals(server.state.driver(13800000004L).token, session("_token"));

		// CompleteUserInfoActivity: a taxi, the head from the camera (cropped in place), the fifth paper from the camera
		Activity old = open(CompleteUserInfoActivity.class);
		cityAndCompany(old);
		type(old, "赵师傅", "贵A67890", "黄色");
		tap(old, -1);
		choose(1);
		writeOutput(old, jpeg(0x3366aa));
		writeOutput(old, jpeg(0x3366aa));
		for (int slot = 0; slot < 4; slot++) {
			pick(old, slot, jpeg(0x102030));
		}
		tap(old, 4);
		choose(1);
		writeOutput(old, jpeg(0x4080c0));
		submit(old, 3000);
		Map<String, String> p = server.state.driver(13800000004L).profile;
		assertEquals("赵师傅", p.get("_DRIVER_NAME"));
		assertEquals("1", p.get("cjb"));
		assertPhoto(p.get("_AVATAR_IMAGE"), 0x3366aa);
		assertPhoto(p.get("yyzzp"), 0x4080c0);
		assertTrue(old.isFinishing());

		// XinJiangRegisterActivity registers a driver under the service licence number ...
		Activity reg = open(XinJiangRegisterActivity.class);
		reg.findViewById(R.id.register_city).performClick();
		host.run(500);
		find(host.current.getWindow().getDecorView(), AdapterView.class).performItemClick(null, 0, 0);
		host.run(300);
		sms(reg, R.id.register_mobile, "13800000005", R.id.register_sendmsg, R.id.register_code);
		((EditText) reg.findViewById(R.id.register_licence)).setText("黔A54321");
		((EditText) reg.findViewById(R.id.register_permit)).setText("5201001980");
		((EditText) reg.findViewById(R.id.register_company)).setText("贵阳出租汽车有限公司");
		((EditText) reg.findViewById(R.id.register_name)).setText("李师傅");
		int n = host.started.size();
		reg.findViewById(R.id.register_submit).performClick();
		host.run(800);
		assertEquals(WelcomeActivity.class.getName(), host.started.get(n).getComponent().getClassName());
		Map<String, String> r = server.state.driver(5201001980L).profile;
		assertEquals("李师傅", r.get("_DRIVER_NAME"));
		assertEquals("黔A54321", r.get("_TAXI_NUMBER"));
		assertEquals("520100", r.get("_CITY_ID"));
		// ... and XinJiangLoginActivity finds that driver by the number (getTaxiInfo)
		Activity xl = open(XinJiangLoginActivity.class);
		((EditText) xl.findViewById(R.id.login_permit)).setText("5201001980");
		xl.findViewById(R.id.login_submit).performClick();
		host.run(800);
		assertEquals(2, shadowOf(xl).getResultCode()); // RESULT_CODE_OK
		assertEquals("贵阳出租汽车有限公司", session("_TAXI_COMPANY"));
	}

	@Test
	public void theOtherVersionsRefuseAWrongCodeAnUnknownNumberAndNoCity() throws Exception {
		host = new AppHost(System.out);
		server = host.startServer();
		Activity login = open(LoginNewActivity.class);
		sms(login, R.id.login_mobile, "13800000006", R.id.login_sendmsg, R.id.login_code);
		((EditText) login.findViewById(R.id.login_code)).setText("0000".equals(server.state.codes.get("13800000006")) ? "1111" : "0000");
		((CheckBox) login.findViewById(R.id.tiaokuan)).setChecked(true);
		login.findViewById(R.id.login_submit).performClick();
		host.run(800);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(server.state.driver(13800000006L).token);

		Activity xl = open(XinJiangLoginActivity.class);
		((EditText) xl.findViewById(R.id.login_permit)).setText("5201009999");
		xl.findViewById(R.id.login_submit).performClick();
		host.run(800);
		assertEquals("该服务证号尚未注册，请先注册", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(xl).getResultCode()); // RESULT_CODE_NO_USER: the caller goes on to register

		Activity reg = open(XinJiangRegisterActivity.class);
		reg.findViewById(R.id.register_submit).performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
	}
}
