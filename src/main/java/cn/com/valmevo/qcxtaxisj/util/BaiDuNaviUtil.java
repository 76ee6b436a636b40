/*
 * Prepares a folder on external storage and uses it to start the Baidu navigation engine, then
 * plans a start-to-end route and opens BNDemoGuideActivity when the SDK is ready to guide. init
 * must run first, because it sets the static storage path that initNavi hands to the
 * BaiduNaviManager singleton, which routeplanToNavi then uses. Success or failure of a route plan
 * reaches the caller only through the Callback given to routeplanToNavi. The SDK's own init
 * callbacks are only logged.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import cn.com.valmevo.qcxtaxisj.BNDemoGuideActivity;
import cn.com.valmevo.qcxtaxisj.common.Callback;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 百度导航工具类
 */
public class BaiDuNaviUtil {
	private static final String TAG = BaiDuNaviUtil.class.getSimpleName();
	/**
	 * SDCard中项目文件夹的名字
	 */
	private static final String APP_FOLDER_NAME = "MEIDINAVI_";
	/**
	 * sdCard路径
	 */
	private static String mSDCardPath = null;

	/**
	 * Written by onAuthResult with a readable key-check outcome; it is only logged, and nothing
	 * else in this class reads it.
	 */
	private static String authinfo = null;

	/**
	 * The engine init is attempted only when initDirs reports true, that is, when external storage
	 * is mounted and making the folder threw no exception.
	 */
	public static void init(Activity aty) {
		// 设置sdCard的路径
		boolean initDirs = initDirs();
		if (initDirs)
			initNavi(aty);
	}

	/**
	 * 获取SDCard路径
	 */
	private static String getSdcardDir() {
		// Returns null when storage is not mounted (for example while shared over USB), and
		// initDirs treats that as having no storage.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * 设置sdCard下面的文件夹
	 */
	private static boolean initDirs() {
		boolean initDirs = false;
		// Storing the path in the static field is what lets initNavi pass it to the SDK later, so
		// initDirs must run before initNavi.
		mSDCardPath = getSdcardDir();
		if (mSDCardPath != null) {
			initDirs = true;
			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					f.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					initDirs = false;
				}
			}
		}
		return initDirs;
	}

	/**
	 * 初始化Navi管理者
	 */
	private static void initNavi(final Activity aty) {
		ETLog.d(TAG, "mSDCardPath->" + mSDCardPath);
		ETLog.d(TAG, "APP_FOLDER_NAME->" + APP_FOLDER_NAME);
		BaiduNaviManager.getInstance().init(aty, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						// A status of 0 means the key check passed; any other status keeps the
						// SDK's message in the text.
						if (0 == status) {
							authinfo = "key校验成功!";
						} else {
							authinfo = "key校验失败, " + msg;
						}
						SysDeug.logD("xxb", "navi - > " + authinfo);
						Log.i(TAG, "navi - > " + authinfo);
						Log.i(TAG, "navi - > " + authinfo);
					}

					@Override
					public void initSuccess() {
						SysDeug.logD("xxb", "navi - > 百度导航引擎初始化成功");
						Log.i(TAG, "navi - > 百度导航引擎初始化成功");
					}

					@Override
					public void initStart() {
						SysDeug.logD("xxb", "navi - > 百度导航引擎初始化开始");
						Log.i(TAG, "navi - > 百度导航引擎初始化开始");
					}

					@Override
					public void initFailed() {
						SysDeug.logD("xxb", "navi - > 百度导航引擎初始化失败");
						Log.i(TAG, "navi - > 百度导航引擎初始化失败");
					}
				}, null);

	}

	/**
	 * 传递导航线路的开始结点和结束节点
	 * 
	 * @param aty
	 *            调用
	 * @param sNode
	 *            开始节点
	 * @param eNode
	 *            结束节点
	 */
	public static void routeplanToNavi(final Activity aty,
			BNRoutePlanNode sNode, BNRoutePlanNode eNode,
			final Callback<String> callback) {
		// A missing start or end node returns at once without calling the callback, so the caller
		// gets neither handle nor error.
		if ((sNode == null) || (eNode == null))
			return;
		// The list is ordered start then end, and the start node is also given to the listener so
		// it can be passed on to the guide screen.
		List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
		list.add(sNode);
		list.add(eNode);
		BaiduNaviManager.getInstance().launchNavigator(aty, list,
				1, true, new DemoRoutePlanListener(aty,
						sNode, callback));
	}

	/**
	 * Holds the activity, the start node and the caller's callback so the SDK's route-plan result
	 * can be turned into a screen change or an error.
	 */
	public static class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
		private BNRoutePlanNode mBNRoutePlanNode = null;
		private Activity activity;
		Callback<String> callback;

		public DemoRoutePlanListener(Activity aty, BNRoutePlanNode node,
				Callback<String> callback) {
			mBNRoutePlanNode = node;
			this.activity = aty;
			this.callback = callback;
		}

		@Override
		public void onJumpToNavigator() {
			// 传递起终点信息给导航页面，可以在Bundle中存储诱导需要的数据
			if (callback != null) {
				// The caller is told before the guide activity starts; the empty string carries no
				// data and only signals success.
				callback.handle("");
			}
			Intent intent = new Intent(activity, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			// The start node travels as a Serializable extra under the key "routePlanNode", so any
			// reader of this extra must use the same key.
			bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
			intent.putExtras(bundle);
			activity.startActivity(intent);

		}

		@Override
		public void onRoutePlanFailed() {
			// On failure no activity is started, and the callback is the only place the failure is
			// reported.
			if (callback != null) {
				callback.error(new Exception("导航失败"));
			}
		}
	}
}
