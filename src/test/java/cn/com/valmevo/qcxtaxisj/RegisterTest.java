package cn.com.valmevo.qcxtaxisj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.activity.CameraActivity;
import cn.com.valmevo.qcxtaxisj.camera.PreviewActivity;
import cn.com.valmevo.qcxtaxisj.camera.PreviewListActivity;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.standin.StandInServer;
import cn.com.valmevo.qcxtaxisj.standin.State;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Registering a driver from the login screen (with ConfigActivity on the way), and the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * The Robolectric application, used for the location manager, the content resolver, the cache
	 * directory and the session.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by the registration tests; the camera tests leave it null.
	 */
	private StandInServer server;

	@After
	public void stopServer() throws Exception {
		// The camera tests never start a server, so there is nothing to stop there.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void newDriverRegistersFromTheLoginScreen() throws Exception {
		AppHost host = new AppHost(System.out);
		// The HTTP port comes from the system property standin.http, default 8080, and the same
		// number is typed into the web address below so the app reaches this server's web side;
		// the TCP and UDP ports are read back from the server instead.
		int http = Integer.getInteger("standin.http", 8080);
		server = StandInServer.start(0, 0, http);
		// The fix is simulated before the screen opens, so the city label already reads 贵阳 when
		// checked.
		fix(26.60, 106.70);
		RegisterActivity reg = openRegister(host);
		assertEquals("贵阳", text(reg, R.id.register_city_name));

		// dev build: the header's long press opens the server settings, where the driver points the app at the server
		reg.findViewById(R.id.headView).performLongClick();
		host.run(300);
		// The long press opened ConfigActivity on top, so it is now the current screen.
		ConfigActivity config = (ConfigActivity) host.current;
		set(config, R.id.config_ip_location, "127.0.0.1");
		set(config, R.id.config_port_tcp_location, "" + server.getTcpPort());
		set(config, R.id.config_port_udp_location, "" + server.getUdpPort());
		set(config, R.id.config_web_location, "127.0.0.1:" + http + "/YdWeb/");
		config.findViewById(R.id.config_submit).performClick();
		assertTrue(config.isFinishing());

		reg.findViewById(R.id.register_city).performClick();
		host.run(300);
		// Index 1 of the city list is the second entry, 遵义; its city id 520300 is checked after
		// submitting.
		find(host.current.getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
		host.run(300);
		assertEquals("遵义", text(reg, R.id.register_city_name));
		// This radio button is what makes the stored cjb field "3".
		reg.findViewById(R.id.cartype_rb_three).performClick();
		fill(host, reg, "13900000002");

		// the system camera writes the avatar where the app asked; the gallery hands back the permit photo
		byte[] face = jpeg(320, 320);
		reg.findViewById(R.id.avater).performClick();
		choose("拍照");
		// The picture request carries MediaStore.EXTRA_OUTPUT; the app later reads its avatar from
		// that Uri.
		ShadowActivity.IntentForResult shot = shadowOf(reg).getNextStartedActivityForResult();
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Registering a supplier makes the content resolver return the face JPEG for the output
		// Uri, standing in for the file the camera would have written.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(out, () -> new ByteArrayInputStream(face));
		// The result data is null because the camera answers through the output Uri, not through
		// the intent.
		shadowOf(reg).receiveResult(shot.intent, Activity.RESULT_OK, null);
		pick(reg, R.id.driver_permit_pic, jpeg(640, 480));

		reg.findViewById(R.id.register_submit).performClick();
		// 2500 ms lets the uploads and the registration call complete before the stored profile is
		// read.
		host.run(2500);
		State.Driver d = server.state.drivers.get(13900000002L);
		assertEquals("张三", d.profile.get("_DRIVER_NAME"));
		assertEquals("520300", d.profile.get("_CITY_ID"));
		assertEquals("黔C12345", d.profile.get("_TAXI_NUMBER"));
		assertEquals("3", d.profile.get("cjb"));
		// Stored files are keyed by the last path segment of the URL the profile records.
		assertTrue(isJpeg(server.state.files.get(last(d.profile.get("_AVATAR_IMAGE")))));
		assertTrue(isJpeg(server.state.files.get(last(d.profile.get("jszzp")))));
		SessionAdapter session = new SessionAdapter(app);
		assertEquals("13900000002", session.get("_TAXI_ID"));
		session.close();

		assertTrue(reg.isFinishing());
		LoginActivity login = LoginActivity.self;
		// Hands the register screen's result code to the login screen as if it had returned there,
		// which shows the success toast.
		shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), shadowOf(reg).getResultCode(), null);
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registrationRefusesAMissingOrInvalidField() throws Exception {
		AppHost host = new AppHost(System.out);
		server = host.startServer();
		RegisterActivity reg = openRegister(host);
		fill(host, reg, "13900000003");
		// With no location fix yet, the label still shows the locating text and submit is refused
		// for the city.
		assertEquals("定位中...", text(reg, R.id.register_city_name));
		assertRefused(reg, "请选择城市");
		// host.run lets the simulated fix reach the screen before the label is checked.
		fix(26.60, 106.70);
		host.run(300);
		assertEquals("贵阳", text(reg, R.id.register_city_name));
		set(reg, R.id.register_licence, "黔C12345");

		// Each row is a field id (as a string so it fits the array), a bad value and the toast
		// expected; the code row chooses "1111" when the real code is "0000" and "0000" otherwise,
		// so the typed code is always wrong.
		String[][] bad = {{"" + R.id.register_mobile, "12345", "请输入正确的手机号码"},
				{"" + R.id.register_name, "", "请输入正确的姓名"},
				{"" + R.id.register_licence, "黔12345", "请输入正确的车牌号码"},
				{"" + R.id.register_permit, "", "请输入正确的准驾号"},
				{"" + R.id.register_company, "Taxi Co", "请输入正确的公司名称"},
				{"" + R.id.register_code, "0000".equals(text(reg, R.id.register_code)) ? "1111" : "0000", "请输入正确的验证码"}};
		for (String[] b : bad) {
			int id = Integer.parseInt(b[0]);
			// Saving and then restoring the valid value means each row breaks exactly one field.
			String good = text(reg, id);
			set(reg, id, b[1]);
			assertRefused(reg, b[2]);
			set(reg, id, good);
		}
		((CheckBox) reg.findViewById(R.id.tiaokuan)).setChecked(false);
		assertRefused(reg, "请确认您是否同意服务条款");
		// No refusal reached the server, so no driver record exists for this number.
		assertNull(server.state.drivers.get(13900000003L));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void registrationShowsWhyItFailedAndStaysOpen() throws Exception {
		AppHost host = new AppHost(System.out);
		server = host.startServer();
		// A driver with this number and a name already exists, so registering it again is refused
		// and the stored name stays 李四.
		server.state.driver(13900000004L).profile.put("_DRIVER_NAME", "李四");
		fix(26.60, 106.70);
		RegisterActivity reg = openRegister(host);

		fill(host, reg, "13900000004");
		reg.findViewById(R.id.register_submit).performClick();
		host.run(1500);
		assertEquals("该手机号已注册，请直接登录", dialogText());
		assertEquals("李四", server.state.driver(13900000004L).profile.get("_DRIVER_NAME"));

		// Bytes that are not an image are refused when picked; the submit below then fails when
		// the avatar is compressed.
		pick(reg, R.id.avater, "not a picture".getBytes("UTF-8"));
		assertEquals("选择图片失败，可能是图片不存在", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.register_submit).performClick();
		host.run(1500);
		assertEquals("头像压缩失败,请重新选择头像后重试\r\n", dialogText());
		// The failure happens before anything is uploaded, so the server holds no files.
		assertTrue(server.state.files.isEmpty());
		assertFalse(reg.isFinishing());
		assertTrue(reg.findViewById(R.id.register_submit).isEnabled());
	}

	@Test
	@Config(shadows = JpegCamera.class)
	public void cameraSavesAShotAsJpegAndHandsItBack() throws Exception {
		CameraActivity camera = openCamera();
		shoot(camera, "使用照片");

		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertTrue(camera.isFinishing());
		// CameraActivity returns the saved picture's file path in the "path" extra.
		File saved = new File(shadowOf(camera).getResultIntent().getStringExtra("path"));
		assertTrue(isJpeg(Files.readAllBytes(saved.toPath())));
		BufferedImage image = ImageIO.read(saved);
		// turned upright: the back camera's picture is rotated by its orientation
		assertEquals(480, image.getWidth());
		assertEquals(640, image.getHeight());
	}

	@Test
	@Config(shadows = JpegCamera.class)
	public void cameraHandsBackNothingOnRetakeButAShotPickedFromTheList() throws Exception {
		CameraActivity camera = openCamera();
		// Retake keeps the camera open, but the shot's file stays on disk and appears in the list.
		String shot = shoot(camera, "重拍");
		assertFalse(camera.isFinishing());
		assertTrue(new File(shot).exists());

		camera.findViewById(R.id.preview).performClick();
		ShadowActivity.IntentForResult open = shadowOf(camera).getNextStartedActivityForResult();
		PreviewListActivity list = Robolectric.buildActivity(PreviewListActivity.class, open.intent).setup().get();
		GridView grid = find(list.getWindow().getDecorView(), GridView.class);
		// Exactly one shot has been saved, so the list shows one item.
		assertEquals(1, grid.getCount());
		grid.performItemClick(null, 0, 0);
		// Feeding the list's result back makes the camera finish with RESULT_OK and the chosen
		// shot's path.
		shadowOf(camera).receiveResult(open.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals(shot, shadowOf(camera).getResultIntent().getStringExtra("path"));
	}

	/** A device with a back camera; the screen opened as CompleteUsersInfoActivity opens it for a licence photo. */
	private CameraActivity openCamera() throws Exception {
		// Camera id 0 is registered as a back camera with orientation 90, which the saved picture
		// is rotated by.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		// Set before the activity is built, because every JpegCamera returns this shared array.
		JpegCamera.picture = jpeg(640, 480);
		Intent start = new Intent(app, CameraActivity.class).putExtra("itag", 2);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
		// the display creates the preview surface
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) camera.findViewById(R.id.surfaceView))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : surface.getCallbacks()) {
			c.surfaceCreated(surface);
		}
		return camera;
	}

	/** Takes a picture, presses button on the preview screen and hands its answer back; the shot's path. */
	private static String shoot(CameraActivity camera, String button) {
		// The shutter button takes the picture; JpegCamera calls the jpeg callback at once, so the
		// preview screen is already requested on the next line.
		camera.findViewById(R.id.midd).performClick();
		ShadowActivity.IntentForResult preview = shadowOf(camera).getNextStartedActivityForResult();
		PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, preview.intent).setup().get();
		find(p.getWindow().getDecorView(), button).performClick();
		shadowOf(camera).receiveResult(preview.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		// The preview intent's "bitmap" extra is the path of the saved shot.
		return preview.intent.getStringExtra("bitmap");
	}

	/** The device camera: hands its JPEG picture to the jpeg callback (Robolectric's hands an empty one). */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Static because Robolectric creates the shadow itself; openCamera fills it in first.
		 */
		static byte[] picture;
		@RealObject
		private Camera real;

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Only the jpeg callback is called; the shutter and raw callbacks are ignored.
			jpeg.onPictureTaken(picture, real);
		}
	}

	/** From the program's start to the register screen, as the login screen opens it. */
	private static RegisterActivity openRegister(AppHost host) {
		host.launch();
		// 3500 ms carries the app from its first screen to the login screen.
		host.run(3500);
		host.current.findViewById(R.id.login_register).performClick();
		host.run(500);
		return (RegisterActivity) host.current;
	}

	/** Fills a valid form for mobile (after the city), asking the stand-in for the SMS code. */
	private void fill(AppHost host, RegisterActivity reg, String mobile) {
		set(reg, R.id.register_mobile, mobile);
		reg.findViewById(R.id.register_sendmsg).performClick();
		host.run(800);
		set(reg, R.id.register_code, server.state.codes.get(mobile));
		set(reg, R.id.register_name, "张三");
		set(reg, R.id.register_licence, "黔C12345");
		set(reg, R.id.register_permit, "520302199001011234");
		set(reg, R.id.register_company, "遵义出租汽车有限公司");
	}

	private void assertRefused(RegisterActivity reg, String msg) {
		reg.findViewById(R.id.register_submit).performClick();
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
		// After a refusal, submit must be enabled again so the driver can retry.
		assertTrue(reg.findViewById(R.id.register_submit).isEnabled());
	}

	/** The gallery hands back a picked file. */
	private void pick(RegisterActivity reg, int view, byte[] picture) throws Exception {
		reg.findViewById(view).performClick();
		choose("相册");
		ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		// The picked file goes in the app's cache directory, and its file Uri is returned as the
		// picker's data.
		File picked = File.createTempFile("picked", ".jpg", app.getCacheDir());
		FileOutputStream fo = new FileOutputStream(picked);
		fo.write(picture);
		fo.close();
		shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	private void fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The fix is stamped with the current time.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	private static byte[] jpeg(int w, int h) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// A new BufferedImage is all black; only its size matters here.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", b);
		return b.toByteArray();
	}

	private static boolean isJpeg(byte[] b) {
		// Checks the two-byte JPEG start marker FF D8; null or too-short data counts as not a
		// JPEG.
		return b != null && b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
	}

	private static String last(String url) {
		// With no slash, lastIndexOf gives -1, so the whole string is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private static void choose(String item) {
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getCount(); i++) {
			// Every matching item is clicked; when none matches, nothing happens and no error is
			// raised.
			if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
				list.performItemClick(null, i, i);
			}
		}
	}

	/** The message of the latest dialog (its second text). */
	private static String dialogText() {
		// The second TextView in depth-first order; throws if the dialog holds fewer than two.
		return String.valueOf(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1).getText());
	}

	private static List<TextView> texts(View v) {
		List<TextView> all = new ArrayList<TextView>();
		if (v instanceof TextView) {
			all.add((TextView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return all;
	}

	/**
	 * Returns the first TextView whose text matches exactly, or null, which would fail at the
	 * caller's performClick.
	 */
	private static View find(View root, String text) {
		for (TextView t : texts(root)) {
			if (text.equals(String.valueOf(t.getText()))) {
				return t;
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// The root itself is returned when it matches; children are searched in order, depth
		// first.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
