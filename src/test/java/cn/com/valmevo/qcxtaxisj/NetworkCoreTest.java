/*
 * Runs the app's network and settings code under Robolectric. MainService talks to a StandInServer
 * started by AppHost. The first test has the service apply the server address from its getServer
 * answer and upload a simulated location fix. It then has the service store a parameter the server
 * pushes. The second test has ConfigActivity store a server address and keep the previous one when
 * the port is not a number. The third test has the boot broadcast open WelcomeActivity and the
 * offline network broadcast show a toast.
 */
package cn.com.valmevo.qcxtaxisj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import cn.com.valmevo.qcxtaxisj.activity.WelcomeActivity;
import cn.com.valmevo.qcxtaxisj.common.Config;
import cn.com.valmevo.qcxtaxisj.common.ConfigRemote;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.standin.StandInServer;
import cn.com.valmevo.qcxtaxisj.standin.State;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MainService against the server stand-in, ConfigActivity, and the receivers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void mainServiceAsksItsServerUploadsPositionsAndAnswersParams() throws Exception {
		AppHost host = new AppHost(System.out);
		server = host.startServer();
		// Collects every argument posted to "net_change"; the assertion below looks for -2 among
		// them.
		final List<Object> netChange = new ArrayList<Object>();
		EventBus.getInstance().addObserver("net_change", new EventObserver() {
			@Override
			public void update(Object arg) {
				netChange.add(arg);
			}
		});
		// Seeds the token and the driver's id and city before the service starts, matching the
		// extras it is given, so the server files uploads under driver 7.
		new SessionAdapter(app).set("_token", "token-1234");
		TaxiState.Driver.id = 7L;
		TaxiState.Driver.cityId = 520100;
		Intent start = new Intent(app, MainService.class);
		start.putExtra("id", 7L);
		start.putExtra("cityId", 520100);
		app.startService(start);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(26.647661);
		fix.setLongitude(106.630153);
		fix.setTime(System.currentTimeMillis());
		// Gives the service time to start and ask for location updates before the fix is
		// simulated.
		host.run(500);
		shadowOf(lm).simulateLocation(fix);
		// Long enough for the getServer exchange and at least one position upload.
		host.run(2500);

		assertTrue("getServer answered and applied", netChange.contains(-2));
		assertEquals("127.0.0.1", Config.SERVER_IP);
		assertEquals(server.getTcpPort(), Config.SERVER_TCP_PORT);
		State.Driver driver = server.state.driver(7L);
		assertFalse(driver.positions.isEmpty());
		// The server records coordinates as degrees times 10^6, longitude first: 106.630153
		// becomes 106630153 and 26.647661 becomes 26647661.
		assertEquals(106630153L, driver.positions.get(0)[0]);
		assertEquals(26647661L, driver.positions.get(0)[1]);

		// pushParam must succeed, and after the run the value is both stored in ConfigRemote and
		// recorded by the server for the driver.
		assertTrue(server.pushParam(7L, "set", "gps_no", "5"));
		host.run(1500);
		assertEquals("5", ConfigRemote.get("gps_no", ""));
		assertEquals("5", driver.params.get("gps_no"));
	}

	@Test
	public void configActivityStoresTheServerItUsesAndRefusesABadPort() {
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		((EditText) config.findViewById(R.id.config_ip_location)).setText("127.0.0.2");
		((EditText) config.findViewById(R.id.config_port_tcp_location)).setText("7100");
		((EditText) config.findViewById(R.id.config_port_udp_location)).setText("7101");
		config.findViewById(R.id.config_submit).performClick();
		// The preferences file "config" in private mode (0), where ConfigActivity keeps its
		// settings; the ports are stored as strings.
		SharedPreferences prefs = app.getSharedPreferences("config", 0);
		assertEquals("127.0.0.2", Config.SERVER_IP);
		assertEquals(7100, Config.SERVER_TCP_PORT);
		assertEquals("127.0.0.2", prefs.getString("ip_location", null));
		assertEquals("7101", prefs.getString("udp_port_location", null));
		assertTrue(config.isFinishing());

		// A fresh screen with a non-numeric TCP port: the submit is refused, so Config and the
		// stored port keep the values from the first submit, and the screen stays open.
		config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		((EditText) config.findViewById(R.id.config_ip_location)).setText("127.0.0.3");
		((EditText) config.findViewById(R.id.config_port_tcp_location)).setText("no port");
		config.findViewById(R.id.config_submit).performClick();
		assertEquals("127.0.0.2", Config.SERVER_IP);
		assertEquals("7100", prefs.getString("tcp_port_location", null));
		assertFalse(config.isFinishing());
	}

	@Test
	public void receiversOpenTheAppOnBootAndWarnWhenOffline() {
		// Clears the driver id, so the app holds no logged-in driver when the boot broadcast
		// arrives.
		TaxiState.Driver.id = null;
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts are delivered on the main looper, so it is idled before the started activity
		// is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Limited to this app's package; "netWorkState" set to false reports the network as lost.
		Intent offline = new Intent("cn.com.valmevo.qcxtaxisj.magi.system.network.state").setPackage(app.getPackageName());
		offline.putExtra("netWorkState", false);
		app.sendBroadcast(offline);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
	}
}
