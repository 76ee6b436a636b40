package cn.com.valmevo.qcxtaxisj;

import cn.com.valmevo.qcxtaxisj.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the server stand-in, then runs the program from its launcher activity for run.seconds (default
 * 10) and prints each screen. Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
	@Test
	public void run() throws Exception {
		AppHost host = new AppHost(System.out);
		StandInServer server = host.startServer();
		host.launch();
		host.run(1000L * Integer.getInteger("run.seconds", 10));
		server.stop();
	}
}
