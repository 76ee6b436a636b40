package cn.com.valmevo.qcxtaxisj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.common.LoopService;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.standin.StandInServer;
import cn.com.valmevo.qcxtaxisj.standin.State;

import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a run and no more: Robolectric has created the application from the manifest;
 * this launches the launcher activity, runs the main looper, follows the activities and services the
 * app itself starts, and prints what each screen shows.
 */
public class AppHost {
	private final PrintStream out;
	private final Application app = RuntimeEnvironment.getApplication();
	/** Every intent the app started (activities and services), in order. */
	public final List<Intent> started = new ArrayList<Intent>();
	public Activity current;
	/** The stand-in startServer started, if any. */
	public StandInServer server;
	/**
	 * Services started by the hosts of earlier tests in this JVM: a new host stands for a new process,
	 * so it destroys them and clears MainService's static started flag.
	 */
	private static final List<Service> created = new ArrayList<Service>();
	private CharSequence lastToast;
	private Dialog lastDialog;
	/** The services started, by class. */
	private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	/** Every activity opened, in order. */
	public final List<Activity> opened = new ArrayList<Activity>();
	/** The activities opened and not yet destroyed. */
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();

	public AppHost(PrintStream out) {
		this.out = out;
		for (Service service : created) {
			try {
				service.onDestroy();
			} catch (RuntimeException e) {
				// the service belonged to an earlier test's application
			}
		}
		created.clear();
		ReflectionHelpers.setStaticField(MainService.class, "started", false);
		out.println("application " + app.getClass().getName() + " created");
	}

	/**
	 * Starts the server stand-in on free loopback ports and points the app at it through
	 * ConfigActivity, as a driver would.
	 */
	public StandInServer startServer() throws IOException {
		// HTTP on 8080 (standin.http): the app's getServer answer points its web address at 8080.
		int http = Integer.getInteger("standin.http", 8080);
		StandInServer server = StandInServer.start(0, 0, http);
		out.println("stand-in server tcp=" + server.getTcpPort() + " udp=" + server.getUdpPort() + " http=" + http);
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		((EditText) config.findViewById(R.id.config_ip_location)).setText("127.0.0.1");
		((EditText) config.findViewById(R.id.config_port_tcp_location)).setText("" + server.getTcpPort());
		((EditText) config.findViewById(R.id.config_port_udp_location)).setText("" + server.getUdpPort());
		((EditText) config.findViewById(R.id.config_web_location)).setText("http://127.0.0.1:" + http + "/YdWeb/");
		config.findViewById(R.id.config_submit).performClick();
		return this.server = server;
	}

	/** A driver of 贵阳 whose complete profile the stand-in holds, passed by the audit. */
	public State.Driver registered(long mobile) {
		State.Driver d = server.state.driver(mobile);
		d.profile.put("_DRIVER_NAME", "张师傅");
		d.profile.put("_TAXI_NUMBER", "贵A12345");
		d.profile.put("_CITY_ID", "520100");
		d.profile.put("_CITY_NAME", "贵阳");
		d.blackState = 0;
		return d;
	}

	/** From the program's start, the driver logs in with the SMS code the stand-in sent; then runs this long. */
	public void login(long mobile, long millis) {
		launch();
		run(3500);
		Activity login = current;
		((EditText) login.findViewById(R.id.login_mobile)).setText("" + mobile);
		((CheckBox) login.findViewById(R.id.tiaokuan)).setChecked(true);
		login.findViewById(R.id.login_sendmsg).performClick();
		run(800);
		((EditText) login.findViewById(R.id.login_code)).setText(server.state.codes.get("" + mobile));
		login.findViewById(R.id.login_submit).performClick();
		run(millis);
	}

	/** Ends the run as the process ends: the stand-in stops and LoopService's process-wide singleton goes. */
	public void stop() throws IOException {
		if (server != null) {
			server.stop();
		}
		LoopService.getInstance(app).stop();
		ReflectionHelpers.setStaticField(LoopService.class, "instance", null);
	}

	public void launch() {
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Runs the main looper for this long (real and looper time), following what the app starts. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void follow() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			startService(i);
		}
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			open(i);
		}
		// As Android does, an activity that finished is paused, stopped and destroyed.
		for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(activities)) {
			if (c.get().isFinishing()) {
				activities.remove(c);
				c.pause().stop().destroy();
			}
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && ShadowToast.getLatestToast() != null && toast != lastToast) {
			lastToast = toast;
			out.println("  toast: " + toast);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			out.println("  dialog:");
			print(dialog.getWindow().getDecorView(), "    ");
		}
	}

	private void open(Intent intent) {
		started.add(intent);
		Class<? extends Activity> cls = declared(intent, Activity.class);
		if (cls == null) {
			out.println("started " + intent + " (not in the build)");
			return;
		}
		// As on Android, a single-top start of the activity on top goes to it as a new intent.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && current != null && current.getClass() == cls
				&& !current.isFinishing()) {
			out.println("screen " + cls.getSimpleName() + " (on top, new intent) " + extras(intent));
			for (ActivityController<? extends Activity> c : activities) {
				if (c.get() == current) {
					c.newIntent(intent);
				}
			}
			return;
		}
		out.println("screen " + cls.getSimpleName() + " " + extras(intent));
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		activities.add(c);
		opened.add(current = c.get());
		print(current.getWindow().getDecorView(), "  ");
	}

	private void startService(Intent intent) {
		started.add(intent);
		Class<? extends Service> cls = declared(intent, Service.class);
		if (cls == null) {
			out.println("started service " + intent + " (not in the build)");
			return;
		}
		out.println("service " + cls.getSimpleName() + " " + extras(intent));
		// As on Android, a service running (not stopped) is not created again: it only gets the new start.
		Service running = services.get(cls);
		if (running == null || shadowOf(running).isStoppedBySelf()) {
			services.put(cls, running = Robolectric.buildService(cls, intent).create().get());
			created.add(running);
		}
		running.onStartCommand(intent, 0, 1);
	}

	@SuppressWarnings("unchecked")
	private <T> Class<? extends T> declared(Intent intent, Class<T> type) {
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			return type.isAssignableFrom(cls) ? (Class<? extends T>) cls : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static String extras(Intent intent) {
		return intent.getExtras() == null ? "" : String.valueOf(intent.getExtras());
	}

	/** Prints the text of each shown TextView (buttons and fields too) in the tree. */
	private void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.println(indent + "[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}
}
