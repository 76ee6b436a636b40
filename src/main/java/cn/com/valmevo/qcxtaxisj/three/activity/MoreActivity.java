/*
 * Runs the "more" screen: a fixed set of menu rows plus a panel of menu rows fetched remotely.
 * onCreate inflates the layout, points every fixed row's click at onClick, then starts the remote
 * menu load. onClick dispatches on the view id: most rows log a behavior code and open a bundled
 * asset page, a configured URL or another activity, while logout and quit first ask for
 * confirmation. Remote rows are inflated into the custom panel with their MenuBean as the view tag
 * and share the same onClick, which hands them to handleCustomClick to act on the bean's action
 * type.
 */
package cn.com.valmevo.qcxtaxisj.three.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.BaseActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.WebActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.MenuBean;
import cn.com.valmevo.qcxtaxisj.common.Config;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Window;
import cn.com.valmevo.qcxtaxisj.datas.MenuData;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import java.io.File;
import java.util.List;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.three);
		initView();
		initData();
	}

	private void initData() {
		getRemoteMenu();
	}

	private void initView() {

		// Every fixed row shares this activity as its listener; onClick tells the rows apart by
		// view id.
		findViewById(R.id.more_software_info).setOnClickListener(this);
		findViewById(R.id.more_help).setOnClickListener(this);
		findViewById(R.id.more_tiaokuan).setOnClickListener(this);
		findViewById(R.id.more_about).setOnClickListener(this);
		findViewById(R.id.more_cheet).setOnClickListener(this);
		findViewById(R.id.more_feedback).setOnClickListener(this);
		findViewById(R.id.more_honor).setOnClickListener(this);
		findViewById(R.id.more_recommend_driver).setOnClickListener(this);
		findViewById(R.id.more_recommend_passenger).setOnClickListener(this);
		findViewById(R.id.more_update).setOnClickListener(this);
		findViewById(R.id.more_voice).setOnClickListener(this);
		findViewById(R.id.btn_quit).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.more_help) {//帮助

		    // Help, terms and about all log the same behavior code, 10001; the other rows use
		    // 10002 through 10010.
		    BehaviorUtil.putAction(Integer.valueOf(10001));
			Intent intent = new Intent(self, WebActivity.class);
			intent.putExtra("url", "file:///android_asset/web/help_shanxi.html");

			intent.putExtra("title", "使用指南");
			startActivity(intent);
		} else if (v.getId() == R.id.more_tiaokuan) {
		    BehaviorUtil.putAction(Integer.valueOf(10001));
			Intent intent = new Intent(self, WebActivity.class);
			intent.putExtra("url", "file:///android_asset/web/tiaokuan_shanxi.html");

			intent.putExtra("title", "货的服务条款");
			startActivity(intent);
		} else if (v.getId() == R.id.more_about) {//关于
            BehaviorUtil.putAction(Integer.valueOf(10001));

			Intent intent = new Intent(self, WebActivity.class);
			intent.putExtra("url", "file:///android_asset/web/about.htm");
			intent.putExtra("title", getString(R.string.menu_about));
			startActivity(intent);
		} else if (v.getId() == R.id.more_cheet) {//攻略
		    BehaviorUtil.putAction(Integer.valueOf(10002));
			Intent cheetIntent = new Intent(self, WebActivity.class);
			cheetIntent.putExtra("url", Config.MORE_CHEATS);
			cheetIntent.putExtra("title", getString(R.string.menu_cheat));
			startActivity(cheetIntent);
		} else if (v.getId() == R.id.more_feedback) {//反馈
		    BehaviorUtil.putAction(Integer.valueOf(10003));
			Intent intent = new Intent(self, Feedback.class);
			startActivity(intent);
		} else if (v.getId() == R.id.more_honor) {//荣誉
		    BehaviorUtil.putAction(Integer.valueOf(10004));
			Intent honorIntent = new Intent(self, WebActivity.class);
			honorIntent.putExtra("url", Config.MORE_HONORS);
			honorIntent.putExtra("title", getString(R.string.menu_honor));
			startActivity(honorIntent);
		} else if (v.getId() == R.id.more_recommend_driver) {//推荐车主
		    BehaviorUtil.putAction(Integer.valueOf(10005));
			Intent recommDriverIntent = new Intent(self, RemTaxiActiviy.class);
			startActivity(recommDriverIntent);
		} else if (v.getId() == R.id.more_recommend_passenger) {//推荐乘客
            BehaviorUtil.putAction(Integer.valueOf(10006));
			Intent remTaxIntent = new Intent(self, RemPassengerActiviy.class);
			startActivity(remTaxIntent);
		} else if (v.getId() == R.id.more_update) {//检查更新
		    // The installed versionCode and versionName are read from PackageManager, logged as
		    // "code,name", and the name is passed to Util.checkUpdate with its flag set to true. A
		    // NameNotFoundException is only printed.
		    try {
                PackageManager pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                BehaviorUtil.putAction(Integer.valueOf(10007), pi.versionCode + ","
                        + pi.versionName);
                Util.checkUpdate(TaxiApp.self, pi.versionName, true);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
		} else if (v.getId() == R.id.more_voice) {//语音
            BehaviorUtil.putAction(Integer.valueOf(10008));
			// The audio work runs on a new thread and only if the path is non-empty and the file
			// exists; any Throwable is caught and printed so it cannot crash the app.
			new Thread() {
				public void run() {
					try {
						String wavPath = ""; 
						if (!TextUtils.isEmpty(wavPath) && new File(wavPath).exists()) {
							TaxiApp.voice.mp3Player(wavPath);
							UtilData.makeSpreadAudioAuto(false);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}

				};
			}.start();
		} else if (R.id.three_custom_item == v.getId()) {//动态菜单项
			// Remote rows come from three_listitem_custom, so they all share this id;
			// getRemoteMenu stores each row's MenuBean as its tag.
			handleCustomClick((MenuBean) v.getTag());
		} else if (R.id.btn_logout == v.getId()) {//更换账户
			// Logout and quit log their behavior code and act only inside the confirm callback, so
			// cancelling the dialog changes nothing.
			Window.confirm(self, "您确定要更换帐号吗?", new cn.com.valmevo.qcxtaxisj.common.Callback<Object>() {

				@Override
				public void handle(Object param) {
					BehaviorUtil.putAction(Integer.valueOf(10009));
					Util.signOut();
				}
			});
		} else if (R.id.btn_quit == v.getId()) {
			Window.confirm(self, "您确定要退出应用吗?", new cn.com.valmevo.qcxtaxisj.common.Callback<Object>() {

				@Override
				public void handle(Object param) {
					BehaviorUtil.putAction(Integer.valueOf(10010));
					Util.exitKeepHeartbeat();
				}
			});
		} else if (R.id.more_software_info == v.getId()) {
			Intent intent = new Intent(self, WebActivity.class);
			String uri = "file:///android_asset/software_info.html";
			intent.putExtra("url", uri);
			intent.putExtra("title", getString(R.string.menu_software_info));
			startActivity(intent);
		}

	}

	/**
	 * 获取远程菜单数据
	 */
	private void getRemoteMenu() {

		// Declared final so the anonymous callback below can show or hide the panel.
		final ViewGroup customPanel = (ViewGroup) findViewById(R.id.three_custom_panel);
		MenuData menuData = new MenuData();
		menuData.getMenuList(new LoadCallback<List<MenuBean>>() {

			@Override
			public void handle(List<MenuBean> param) {

				try {

					// An empty list is thrown so it takes the same catch path as any other
					// failure, including a null list. The catch calls error, which hides the
					// panel.
					if (param.size() <= 0) throw new ETException("没有动态菜单");

					// The panel becomes visible only once at least one item is present; rows are
					// appended after anything the layout already holds.
					customPanel.setVisibility(View.VISIBLE);

					for (int i = 0; i < param.size(); i++) {

						MenuBean menuBean = param.get(i);

						View child = LayoutInflater.from(self).inflate(R.layout.three_listitem_custom, null);
						child.setTag(menuBean);
						child.setOnClickListener(MoreActivity.this);

						TextView tv = (TextView) child.findViewById(R.id.more_custom_text);
						// 设置圆角样式
						if (param.size() == 1) {
							tv.setBackgroundResource(R.drawable.corner_bg);
						} else if (i == 0) {
							tv.setBackgroundResource(R.drawable.corner_top_bg);
						} else if (i == param.size() - 1) {
							tv.setBackgroundResource(R.drawable.corner_bottom_bg);
						} else {
							tv.setBackgroundResource(R.drawable.corner_middle_bg);
						}
						tv.setText(menuBean.getName());
						// The divider line is removed under the last row so the rounded bottom
						// edge is not crossed by it.
						if (i == param.size() - 1) {
							child.findViewById(R.id.more_custom_line).setVisibility(View.GONE);
						}
						customPanel.addView(child);
					}
				} catch (Throwable e) {
					error(e);
				}

			}

			@Override
			public void error(Throwable e) {
				super.error(e);
				customPanel.setVisibility(View.GONE);
			}

			@Override
			public void complete() {
				findViewById(R.id.three_custom_panel_loading).setVisibility(View.GONE);
			}

		});

	}

	/**
	 * 处理动态加载控件的点击事件
	 * 
	 * @param menu 当前点击控件
	 */
	protected void handleCustomClick(MenuBean menu) {
		try {
			// Action type 1 opens the action as a URL in WebActivity, type 2 starts the named
			// component in this app, and type 3 runs the bean's callback with this activity. Any
			// other type does nothing. Exceptions such as an unresolvable component are caught and
			// printed.
			switch (menu.getActionType()) {
				case 1: {// 打开网页
					Intent intent = new Intent(self, WebActivity.class);
					intent.putExtra("url", menu.getAction());
					intent.putExtra("title", menu.getName());
					startActivity(intent);
				}
					break;
				case 2: {// 打开应用内页面
					String action = menu.getAction();
					if (action != null) {
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(self, action));
						startActivity(intent);
					}
				}
					break;
				case 3: {// 执行回调
					if (menu.getCallback() != null) {
						menu.getCallback().handle(self);
					}
				}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
