/*
 * Checks the program's first start under Robolectric. The application object must be TaxiApp's
 * instance. After three seconds of looper time, the welcome screen has created the city database,
 * stored city-list version 4 in the session store, made 贵阳's city info available and started the
 * driver home screen.
 */
package cn.com.valmevo.qcxtaxisj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.com.valmevo.qcxtaxisj.activity.DriverHomeActivity;
import cn.com.valmevo.qcxtaxisj.activity.WelcomeActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: TaxiApp, then WelcomeActivity importing the cities and opening the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartImportsCitiesAndOpensHome() {
		AppHost host = new AppHost(System.out);
		assertSame(RuntimeEnvironment.getApplication(), TaxiApp.getInstance());
		host.launch();
		host.run(3000);

		// Index 0 of the host's recorded intents must be the welcome screen, so no other screen
		// may start before it.
		assertEquals(WelcomeActivity.class.getName(), host.started.get(0).getComponent().getClassName());
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("citys.db").exists());
		SessionAdapter session = new SessionAdapter(RuntimeEnvironment.getApplication());
		assertEquals("4", session.get("_CITY_LIST_VERSION"));
		assertFalse(session.getCityInfo("贵阳").isEmpty());
		session.close();
		// Home may appear at any position among the started intents, so every one is checked.
		boolean home = false;
		for (Intent i : host.started) {
			home |= DriverHomeActivity.class.getName().equals(i.getComponent().getClassName());
		}
		assertTrue(home);
	}
}
