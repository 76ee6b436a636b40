/*
 * Application subclass that sets up process-wide state when the app starts. onCreate does its work
 * only when AppMutilsLaunch.isMutil returns false. In that case it registers singletons, attaches
 * event observers to the EventBus, reads the token and driver identifiers from the session into
 * fields and TaxiState, builds the storage paths, and initialises the crash, map, speech, sharing
 * and push SDKs. It then starts MainService once the driver and city ids are known, and starts
 * CacheService. Static lists and counters hold order data shared across the app. The cache getters
 * and savers delegate to LocalPreferences, which exists only after onCreate has run that branch.
 */
package cn.com.valmevo.qcxtaxisj.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.com.valmevo.qcxtaxisj.LocalPreferences;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.Config;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.common.SingletonManager;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.notify.CancelLogicObserver;
import cn.com.valmevo.qcxtaxisj.notify.EndingLogicObserver;
import cn.com.valmevo.qcxtaxisj.notify.HandleLogicObserver;
import cn.com.valmevo.qcxtaxisj.notify.SchedulingLogicObserver;
import cn.com.valmevo.qcxtaxisj.notify.YishangcheLogicObserver;
import cn.com.valmevo.qcxtaxisj.service.CacheService;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.util.AppMutilsLaunch;
import cn.com.valmevo.qcxtaxisj.util.FileManager;
import cn.com.valmevo.qcxtaxisj.util.FileUtils;
import cn.com.valmevo.qcxtaxisj.util.LocalPreference;
import cn.com.valmevo.qcxtaxisj.util.PlatformDiff;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.speedUtils;
import cn.com.valmevo.qcxtaxisj.voice.VoiceTTSPlayer;

import com.baidu.mapapi.SDKInitializer;
import com.iflytek.cloud.SpeechUtility;
import com.rey.material.app.ThemeManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.xc.lib.layout.ScreenConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 全局的上下文
 * 
 */
public class TaxiApp extends Application {
	// 网络共享库
	public SessionAdapter session;
	/**
	 * Assigned only in onCreate's single-process branch; in any other process getInstance returns
	 * null.
	 */
	public static TaxiApp self;
	// 更新屏幕方向
	public static boolean oritationPort = true;
	// 开始显示订单列表,0:立即单单,1预约单,2新单,3预约单闹钟
	public static BookData bds = new BookData();
	// 开关，抢单提示语音
	public static boolean isVoiceTTSPlayer = true;
	// 未处理预约单的数量
	public static int pendingUnreadSize = 0;
	// 已处理预约单未读数量
	public static int handledUnreadSize = 0;
	public static boolean isStart = false;
	// 增加程序运行次数，进入页面更新订单
	public static int powerCount = 0;
	// 更新版本号
	public static String versionName = "";
	/**
	 * Loaded from session key "_token" in onCreate; setToken only replaces this field and does not
	 * write the session.
	 */
	private String token;

	final String TAG = TaxiApp.class.getSimpleName();
	/*
	 * 数据表的操作数量
	 */
	public static final int GET_ORDER_COUNT = 2;
	/*
	 * 已处理，未处理，是否播放语音
	 */
	public static boolean isplayvoice = true;
	/**
	 * Shared static order lists; clear() empties pending and new orders but leaves handledList
	 * untouched.
	 */
	public static List<BookBean> pendingList = new ArrayList<BookBean>(); // 获取预约列表
	public static List<BookBean> handledList = new ArrayList<BookBean>();
	public static List<BookBean> newOrderList = new ArrayList<BookBean>();

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Null until onCreate's main branch runs, so every cache getter or saver below must be called
	 * after that.
	 */
	private LocalPreferences preferences;

	private static String mPhotoDir;

	private static String mSdcardDownloadDir;

	/*
	 * 0=收到预约单走订单预约，1=收到预约单取消，2=收到预约单
	 */
	public static int isOrder = -1;
	/**
	 * Created in onCreate and set back to null in onTerminate; clear() dereferences it, so it
	 * needs a running service.
	 */
	public static CacheService cacheService;

	/**
	 * Filled from session key "_TAXI_ID" during onCreate.
	 */
	private Long id; // 当前司机ID
	public String adress;
	public String biaozhi;
	public String jiedao;
	public int lat;
	public int lng;
	public String cityName;

	public boolean m_bKeyRight = true;

	public static VoiceTTSPlayer voice;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing MultiDex here lets classes from secondary dex files load before onCreate
		// runs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		// 配置腾讯CrashReport
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		// mHandler already exists here because field initialisers run at construction, before
		// onCreate; MyHandler only passes the message to the base handler.
		mHandler.sendEmptyMessage(1);
		// 以下操作为多开设计，若多开则其他进程无需这些初始化
		if (!AppMutilsLaunch.isMutil(this, "cn.com.valmevo.qcxtaxisj")) {
			super.onCreate();
			self = this;

			// 注册单例
			registerSingleton(getApplicationContext());

			// material design init
			ThemeManager.init(this, 2, 0, null);
			ScreenConfig.init(this);

			// Must follow registerSingleton, because addObservers fetches the "eventBus" service
			// from SingletonManager.
			addObservers();

			session = new SessionAdapter(TaxiApp.this);

			if (session.get("_token") != null) {
				token = session.get("_token");
			}

			preferences = LocalPreferences.getInstance(self);

			// Paths end in "/", e.g. "<cache>/cn.com.valmevo.qcxtaxisj/takephoto/".
			if (true == FileUtils.hasSdcard()) {
				mPhotoDir = getExternalCacheDir().getPath() + "/"
						+ getPackageName() + "/" + "takephoto" + "/";
			} else {
				mPhotoDir = getCacheDir().getPath() + "/" + getPackageName()
						+ "/" + "takephoto" + "/";
			}
			// Always placed under external storage, whatever hasSdcard returned for the photo
			// directory.
			mSdcardDownloadDir = Environment.getExternalStorageDirectory()
					+ "/" + getPackageName() + "/" + "download" + "/";

			// Restores the saved order mode, using -1 when no value was stored.
			isOrder = LocalPreference.getInstance(TaxiApp.this).getInt(
					"isOrder", -1);
			// 初始化友盟分享
			initUMShare();
			// 在使用SDK各组件之前初始化context信息
			// 并且请在AndroidManifest.xml中添加appk
			SDKInitializer.initialize(getApplicationContext());

			// Util.storePath is changed only when external storage is not mounted; otherwise its
			// existing value stays.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// log文件保存在应用程序文件目录下
				Util.storePath = getFilesDir().getAbsolutePath() + "/";
			}

			// An exception at any step, such as speech setup, voice creation or the package
			// lookup, skips the remaining steps and leaves versionName as "".
			try {

				SpeechUtility.createUtility(this, "appid="
						+ getString(R.string.app_id));
				speedUtils.getInstance();// 获取语音播报单例
				voice = new VoiceTTSPlayer(getApplicationContext());

				// The welcome prompt goes through the speedUtils singleton returned by getPlayer,
				// not the voice field.
				if (isVoiceTTSPlayer == true)
					getPlayer().playVoice(PlatformDiff.getWelComeVoice());
				PackageManager pm = getPackageManager();
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				versionName = pi.versionName;
				if (versionName == null || versionName.length() <= 0) {
					versionName = "";
				}
			} catch (Exception e) {
				versionName = "";
			}

			// 初始化taxi state
			initState();

			// A stored "_MOBILE" value overwrites "_TAXI_ID", so the mobile number becomes the
			// driver id.
			String day = session.get("_MOBILE");
			if (day != null) {
				session.set("_TAXI_ID", day);
			}
			String taxiId = session.get("_TAXI_ID");
			String id = session.get("_CITY_ID");
			// Example: taxiId "123" with a null city id sets both ids to 123, then parseInt(null)
			// throws and cityId stays unchanged. A non-numeric taxiId throws before anything is
			// set.
			try {
				if (taxiId != null) {
					setId(Long.valueOf(taxiId));
					TaxiState.Driver.id = Long.valueOf(taxiId);
					int tmep = Integer.parseInt(id);
					TaxiState.Driver.cityId = tmep;
				}
			} catch (Exception e) {

			}
			String dbdId = session.get("_cjb");
			// carType is parsed only when a taxi id exists; a missing or non-numeric "_cjb" is
			// silently ignored.
			try {
				if (taxiId != null) {
					TaxiState.Driver.carType = Integer.parseInt(dbdId);
				}
			} catch (Exception e) {

			}
			// MainService starts only when both the driver id and the city id are set, and
			// receives them as "id" and "cityId" extras.
			if (TaxiState.Driver.id != null
					&& TaxiState.Driver.cityId != null) {
				Intent in = new Intent(TaxiApp.this, MainService.class);
				in.putExtra("id", TaxiState.Driver.id);
				in.putExtra("cityId", TaxiState.Driver.cityId);
				startService(in);

			}

			String sc = session.get("screen_orientation");
			// Only the exact value "h" selects landscape; a null or any other value means
			// portrait.
			if ("h".equals(sc)) {
				oritationPort = false;
			} else {
				oritationPort = true;
			}

			// 启动定时抬头显示缓存
			cacheService = new CacheService();
			// Runs until onTerminate stops it and clears the static reference.
			cacheService.start(1000);
		}
	}

	/**
	 * 注册单例
	 */
	private void registerSingleton(Context context) {
		// Registers both singletons first, then fetches FileManager back from the registry and
		// initialises it with the application context.
		SingletonManager.registerService("fileManager",
				FileManager.getInstance());
		SingletonManager.registerService("eventBus", EventBus.getInstance());

		FileManager manager = (FileManager) SingletonManager
				.getService("fileManager");
		manager.init(getApplicationContext());
	}

	private void addObservers() {
		EventBus eb = (EventBus) SingletonManager.getService("eventBus");
		// Observers are keyed by event name; the YSC and YXC events below share one
		// YishangcheLogicObserver instance.
		eb.addObserver("book_state_change_SCHEDULING_LOGIC",
				new SchedulingLogicObserver());
		eb.addObserver("book_state_change_ENDING_LOGIC",
				new EndingLogicObserver());
		eb.addObserver("book_state_change_CANCEL_LOGIC",
				new CancelLogicObserver());
		eb.addObserver("book_state_change_HANDLE_LOGIC",
				new HandleLogicObserver());

		YishangcheLogicObserver observer = new YishangcheLogicObserver();
		eb.addObserver("book_state_change_YSC_LOGIC", observer);
		eb.addObserver("book_state_change_YXC_LOGIC", observer);
	}

	/**
	 * initState
	 */
	private void initState() {
		// Needs self to be assigned already, because Util.checkNet receives it.
		TaxiState.loadStateFromLocal();
		TaxiState.network = Util.checkNet(self);
	}

	public static TaxiApp getInstance() {
		return self;
	}

	@Override
	public void onTerminate() {
		// The null check keeps this safe in processes where onCreate never created the service.
		super.onTerminate();
		// 关闭定时抬头显示缓存
		if (cacheService != null) {
			cacheService.stop();
			cacheService = null;
		}
	}

	/**
	 * On API 23 and above, the brightness mode is written only if the app may change system
	 * settings. Otherwise it opens this package's write-settings screen and leaves the mode
	 * unchanged, so a caller must retry after the user grants access. FLAG_ACTIVITY_NEW_TASK lets
	 * a non-activity context start that screen.
	 */
	private void setBrightnessMode(Context context, int brightMode) {
		try {
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				if (Settings.System.canWrite(context)) {
					Settings.System.putInt(context.getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE, brightMode);
				} else {
					Intent intent = new Intent(
							Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + context.getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} else {
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE, brightMode);
			}

			// In test or release config, the screen-off timeout becomes 60000 ms; any failure
			// here, as in the mode write, is caught by the outer catch and only printed.
			if (Config.isTest() || Config.isRelease()) {
				try {
					// 获得当前的睡眠时间
					int time = Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT);
					// 设置进入睡眠时间为1分钟
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT, 60000);
				} catch (Settings.SettingNotFoundException localSettingNotFoundException) {
					localSettingNotFoundException.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 抢单/已完成，未完成清空
	 */
	public static void clear() {
		// Throws if cacheService is null, for example after onTerminate.
		pendingList.clear();
		newOrderList.clear();
		TaxiApp.cacheService.clearAll();
	}

	/**
	 * 数据写到共享参数
	 * 
	 * @param key
	 * @param value
	 */
	public void saveCacheString(String key, String value) {
		preferences.saveCacheString(key, value);
	}

	private void initUMShare() {
		UMShareAPI.get(this);
		// 初始化友盟分享微信，qq
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// 初始化友盟消息推送
		PushAgent mPushAgent = PushAgent.getInstance(self);
		PushAgent.getInstance(self).onAppStart();
		mPushAgent.setDebugMode(false);
		// Logs the push registration id on success; a failure is ignored.
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String registrationId) {
				Log.i(TAG, "友盟推送注册成功->" + registrationId);
			}

			@Override
			public void onFailure(String arg0, String arg1) {
			}
		});
	}

	/**
	 * 读取共享参数
	 * 
	 * @param key
	 */
	public String getCacheString(String key) {
		return preferences.getCacheString(key);
	}

	/**
	 * 读取保存的int数据
	 * 
	 * @param key
	 * @return
	 */
	public int getCacheInt(String key) {
		return preferences.getCacheInt(key);
	}

	/**
	 * 存储int型数据
	 * 
	 * @param key
	 * @param value
	 */
	public void saveCahceInt(String key, int value) {
		preferences.saveCahceInt(key, value);
	}

	public long getCacheLong(String key) {
		return preferences.getCacheLong(key);
	}

	public void saveCahceLong(String key, long value) {
		preferences.saveCahceLong(key, value);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * 获取是否播放语音
	 * 
	 * @return
	 */
	public static boolean isIsplayvoice() {
		return isplayvoice;
	}

	/**
	 * 设置是否播放语音
	 */
	public static void setIsplayvoice(boolean isplayvoice) {
		TaxiApp.isplayvoice = isplayvoice;
	}

	/**
	 * Sends each message to the base Handler only, so messages sent to mHandler cause no action.
	 */
	public class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/**
	 * Captured during field initialisation, on the thread that constructs the Application.
	 */
	public Looper looper = Looper.myLooper();

	public MyHandler mHandler = new MyHandler(looper);

	/**
	 * Returns the speedUtils singleton, which is a different object from the static voice player.
	 */
	public static speedUtils getPlayer() {
		return speedUtils.getInstance();
	}

	/**
	 * Returns null before onCreate's main branch has run, and in secondary processes.
	 */
	public static String getMSdcarDownloadDir() {
		return mSdcardDownloadDir;
	}

	public static String getmPhotoDir() {
		return mPhotoDir;
	}
}
