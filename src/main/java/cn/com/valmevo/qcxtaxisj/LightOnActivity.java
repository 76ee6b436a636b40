/*
 * Calls the base keyguard and screen helpers, then closes itself after two seconds.
 */
package cn.com.valmevo.qcxtaxisj;

import android.os.Bundle;
import android.os.Handler;

public class LightOnActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		holdKeyguard();
		holdScreen();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 2000);

	}

}
