/*
 * Base for activity groups that closes itself whenever a "finish" event is posted on the shared
 * event bus. On creation it reads two on/off settings from the session store, then applies the
 * slide transition and the app-wide voice flag. The observer is added in onCreate and removed in
 * onDestroy, so each instance reacts only while alive.
 */
package cn.com.valmevo.qcxtaxisj;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.WindowManager;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;

/**
 * ActivityGroup基类
 */
public class BaseActivityGroup extends ActivityGroup {
	protected BaseActivityGroup self;
	private EventObserver finishListener = new EventObserver() {
		@Override
		public void update(Object data) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		EventBus.getInstance().addObserver("finish", finishListener);
		SessionAdapter session = new SessionAdapter(this);
		int anim_switch = 1;
		try {
			// parseInt throws on a missing (null) or non-numeric value. The catch then stores "1",
			// so the enabled default is both used now and saved. Only 1 enables; any other number
			// turns the setting off.
			anim_switch = Integer.parseInt(session.get("_animation_switch"));
		} catch (Exception e) {
			session.set("_animation_switch", "1");
		}
		int voice_switch = 1;
		try {
			voice_switch = Integer.parseInt(session.get("_voice_player"));
		} catch (Exception e) {
			session.set("_voice_player", "1");
		}
		session.close();

		if (anim_switch == 1) {
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}

		// The voice flag is a static on the application class, so each created activity overwrites
		// it for the whole app.
		if (voice_switch == 1) {
			TaxiApp.isVoiceTTSPlayer = true;
		} else {
			TaxiApp.isVoiceTTSPlayer = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().deleteObserver("finish", finishListener);
	}

	protected void holdKeyguard() {
		// 添加标记，解除锁屏并在锁屏上显示
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	protected void holdScreen() {
		// 点亮屏幕并保持常亮
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
