/*
 * Base for fragment activities with the same behavior as the activity-group base. It registers for
 * the bus's "finish" event so any post closes it, and on creation reads the animation and voice
 * switches from the session store, storing "1" when a value is missing or unreadable. The slide
 * transition and the app-wide voice flag follow those readings. The observer is removed in
 * onDestroy.
 */
package cn.com.valmevo.qcxtaxisj;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;

/**
 * FragmentActivity基类
 */
public class BaseFragmentActivity extends FragmentActivity {
    protected BaseFragmentActivity self;
    /**
     * Opened and closed within onCreate; nothing else in this class reads it afterwards.
     */
    private SessionAdapter session;
    /**
     * Any component posting "finish" on the bus closes this activity, together with the other base
     * classes here that register the same key.
     */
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
        session = new SessionAdapter(this);
        int anim_switch = 1;
        try {
            // parseInt throws on a missing (null) or non-numeric value. The catch stores "1", so
            // enabled is both the value used now and the saved default.
            anim_switch = Integer.parseInt(session
                    .get("_animation_switch"));
        } catch (Exception e) {
            session.set("_animation_switch", "1");
        }

        int voice_switch = 1;
        try {
            voice_switch = Integer.parseInt(session
                    .get("_voice_player"));
        } catch (Exception e) {
            session.set("_voice_player", "1");
        }
        session.close();

        if (anim_switch == 1) {
            // Called during onCreate, so it sets the transition into this activity. Any value
            // other than 1 keeps the system's default animation.
            overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
        }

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
        // Removing the observer here means finish events no longer reach a destroyed instance.
        EventBus.getInstance().deleteObserver("finish", finishListener);
    }

    /**
     * Dismisses a non-secure keyguard and lets the window show over the lock screen; subclasses
     * call it when they need this.
     */
    protected void holdKeyguard() {
        // 添加标记，解除锁屏并在锁屏上显示
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Turns the screen on when the window appears and keeps it on while the window is visible.
     */
    protected void holdScreen() {
        // 点亮屏幕并保持常亮
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
