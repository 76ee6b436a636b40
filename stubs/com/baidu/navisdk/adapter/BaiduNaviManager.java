/* Stand-in for the Baidu navigation SDK's BaiduNaviManager (navigation engine, not available here): a plain stand-in.
 * init reports a started and initialised engine (no key is checked, so onAuthResult is never called), and
 * launchNavigator hands straight on to the route-plan listener's onJumpToNavigator, so the app opens its guide
 * screen; no route is computed or spoken. */
package com.baidu.navisdk.adapter;

import android.app.Activity;

import java.util.List;

/** 导航引擎管理。 */
public class BaiduNaviManager {
	/** 引擎初始化回调 */
	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	/** 算路回调 */
	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	private BaiduNaviManager() {
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	/** ttsCallback: the app's own speech player for guidance, unused here as nothing is spoken. */
	public void init(Activity activity, String sdcardPath, String appFolderName, NaviInitListener listener,
			Object ttsCallback) {
		listener.initStart();
		listener.initSuccess();
	}

	/** preference: the SDK's route preference; isGpsNav: real (not simulated) guidance. Neither changes anything here. */
	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGpsNav,
			RoutePlanListener listener) {
		listener.onJumpToNavigator();
		return true;
	}
}
