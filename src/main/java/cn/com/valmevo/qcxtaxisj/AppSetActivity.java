/*
 * Settings screen whose rows and buttons all go through one click handler. Feedback and the update
 * check open only after a passing login check, the guide and about pages load bundled asset pages,
 * and both sign-out buttons ask for confirmation before signing out and returning to the login
 * screen. The navigation switch is restored from the session store when the screen is created, and
 * each change is written back under the key "navigation". Most actions record a numeric behavior
 * code before they run.
 */
package cn.com.valmevo.qcxtaxisj;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.dialog.MyDialog;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.three.activity.Feedback;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.LocalPreference;
import cn.com.valmevo.qcxtaxisj.util.LoginUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 设置管理
 */
public class AppSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = AppSetActivity.class.getSimpleName();
    protected SessionAdapter session;
    // 导航开关
    private Switch navSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvitiy_appset);
        // The session must exist before init(), which reads the stored navigation flag from it.
        session = new SessionAdapter(this);
		init();
	}

	private void init() {
	    ImageButton map_title_leftbtn = (ImageButton) findViewById(R.id.map_title_leftbtn);
		// 我的意见布局
		View mMyidea_view = findViewById(R.id.myidea_view);
		// 版本更新布局
		View mUpdate_view = findViewById(R.id.update_view);
		// 使用指南布局
		View mUse_view = findViewById(R.id.use_view);
		// 关于布局
		View mAbout_view = findViewById(R.id.about_view);
		Button mBtn_exit = (Button) findViewById(R.id.btn_exit);
		View mBtn_change = findViewById(R.id.btn_change);
		navSwitch = (Switch) findViewById(R.id.navSwitch);
        // The flag is stored as boolean text. parseBoolean gives true only for "true" in any
        // letter case, so any other stored text unchecks the switch, while a missing value leaves
        // the layout default.
        String nav = session.get("navigation");
        if (nav != null) {
            boolean isNav = Boolean.parseBoolean(nav);
            navSwitch.setChecked(isNav);
        }
		mBtn_exit.setOnClickListener(this);
		mBtn_change.setOnClickListener(this);
		map_title_leftbtn.setOnClickListener(this);
		mMyidea_view.setOnClickListener(this);
		mUpdate_view.setOnClickListener(this);
		mUse_view.setOnClickListener(this);
		mAbout_view.setOnClickListener(this);
        // The listener is attached after the stored state is applied, so restoring the switch does
        // not write the same value back through onCheckedChanged.
        navSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.map_title_leftbtn:
			finish();
			break;
		// 我的意见
		case R.id.myidea_view:
			// When the login check fails, nothing more happens here.
			if (LoginUtil.loginCheck(this)) {
				idea();
			}
			break;
		// 版本更新
		case R.id.update_view:
			if (LoginUtil.loginCheck(this)) {
				update();
			}
			break;
		// 使用指南
		case R.id.use_view:
			BehaviorUtil.putAction(10001);
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "file:///android_asset/web/help_shanxi.html");
			intent.putExtra("title", "使用指南");
			startActivity(intent);
			break;
		// 关于
		case R.id.about_view:
			about();
			break;
		// 退出登录
		case R.id.btn_change:
			// Only the non-LEFT choice signs out. This path returns to login without saving the
			// meter time.
			MyDialog.comfirm(this, "温馨提示", "确定要退出吗?", new MyDialog.SureCallback() {
						@Override
						public void onClick(int tag) {
							if (tag == LEFT) {
								// 取消
							} else {
								// 确定
								BehaviorUtil.putAction(10009);
								Util.signOut();
								Intent intent1 = new Intent(AppSetActivity.this, LoginActivity.class);
								startActivity(intent1);
								finish();
							}
						}
					});
			break;
		// 退出
		case R.id.btn_exit:
			MyDialog.comfirm(this, "温馨提示", "确定要退出吗?", new MyDialog.SureCallback() {
						@Override
						public void onClick(int tag) {
							if (tag == LEFT) {
								// 取消
							} else {
								// 确定
								BehaviorUtil.putAction(10009);
								Util.signOut();
								// 退出之前保存计价器累计时间
								LocalPreference.getInstance(self).setLong("totalSecond", MainService.totalSecond + 0);
								Intent intent1 = new Intent(self, LoginActivity.class);
								startActivity(intent1);
								finish();
							}
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * 我的意见
	 */
	private void idea() {
		BehaviorUtil.putAction(10003);
		Intent intent = new Intent(this, Feedback.class);
		startActivity(intent);
	}

	/**
	 * 检测有没有版本更新
	 */
	private void update() {
		// A one-thread executor runs the package lookup and update check off the UI thread with
		// zero delay. Calling shutdown right after scheduling still lets the queued task run,
		// after which the thread can end.
		ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(1);
		mExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					PackageManager pm = getPackageManager();
					PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
					// Logs the installed version as "code,name", for example "12,1.2.0", before
					// asking for an update check with the version name.
					BehaviorUtil.putAction(10007, pi.versionCode + "," + pi.versionName);
					Util.checkUpdate(self, pi.versionName, false);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}, 0L, TimeUnit.MILLISECONDS);
		mExecutor.shutdown();
	}

	/**
	 * 关于
	 */
	private void about() {
		BehaviorUtil.putAction(10001);
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", "file:///android_asset/web/about.htm");
		intent.putExtra("title", getString(R.string.menu_about));
		startActivity(intent);
	}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ETLog.d(TAG, "isChecked—>" + isChecked);
        // Saves "true" or "false" as text, the form init() parses back.
        session.set("navigation", isChecked + "");
    }
}
