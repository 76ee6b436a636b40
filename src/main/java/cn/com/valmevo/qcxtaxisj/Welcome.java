/*
 * Splash screen that decides where a driver goes when the app opens. onCreate listens for
 * network-change events, uploads behaviour statistics and makes sure the bundled city database
 * exists in the app's database folder. It then shows a cached splash image and asks the server for
 * a new one. initData reads the saved city: with none, it loads the raw city list into the session
 * if that list is older than nowVersion; otherwise it reloads order lists on a background thread
 * and starts MainService. The session is shared with FileSaveTask under a lock on the activity,
 * and DriverHomeActivity opens after a 2000 ms delay.
 */
package cn.com.valmevo.qcxtaxisj;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.com.valmevo.qcxtaxisj.activity.DriverHomeActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.WeatherCityBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.common.TcpClient;
import cn.com.valmevo.qcxtaxisj.custom.Cities;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.PlatformDiff;
import cn.com.valmevo.qcxtaxisj.util.SysDeug;
import cn.com.valmevo.qcxtaxisj.util.TaxiImageLoader;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import com.baidu.autoupdatesdk.UICheckUpdateCallback;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Welcome extends BaseActivity {
	private Context context;

	private static final String TAG = Welcome.class.getSimpleName();

	private String city;

	private Long taxi_id;

	private SessionAdapter session;

	private int count = 0;

	/**
	 * Built with the activity on the main thread, so updateThread, posted from the loader thread,
	 * runs on the main looper.
	 */
	private Handler handler = new Handler();
	private String cityWeather;

	private ImageView logo;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.welcome);

		EventBus.getInstance().addObserver("net_change",
				netChangeObserver);
		// 上传行为统计文件
		BehaviorUtil.upload(true);

		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			BehaviorUtil.putUserInfo(TaxiState.Driver.id,
					PlatformDiff.getTypeString(), info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		context = this;
		logo = (ImageView) findViewById(R.id.logo);
		logo.setBackgroundDrawable(getResources().getDrawable(
				R.mipmap.welcome));

		session = new SessionAdapter(context);

		Log.e(TAG, "进入出租车系统");
		Log.d(TAG, "token->" + new TaxiApp().getToken());

		initData();

		// The asset is copied only when citys.db cannot be opened read-only, so an existing copy
		// is never overwritten.
		if (!checkDataBase()) {
			copyDataBase();
		}

		// Shows the URL that getdatawelcome cached on an earlier launch at once; the request below
		// may replace it.
		String url = LocalPreferences.getInstance(context).getCacheString(
				"_welcome_url");
		if (!TextUtils.isEmpty(url)) {
			TaxiImageLoader.getInstance(context).display(logo, url);
		}
		
		getdatawelcome(TaxiState.Driver.cityId, TaxiApp.self.getPackageName());
	}

	/********************** init data begin ***********************/
	private void initData() {
		try {
			city = session.get("_CITY_ID");

			taxi_id = TaxiApp.getInstance().getId();

			// A null, blank or literal "null" city id, or a null taxi id, sends the flow to
			// downloadCity instead of loading orders and starting the service.
			if (city == null || "".equals(city.trim())
					|| "null".equals(city.trim()) || "".equals(taxi_id)
					|| taxi_id == null || "null".equals(taxi_id)) {
				downloadCity();
			} else {
				System.out.println("city - > " + city);
				TaxiState.switchState(self, 0);

				int weatherIsPlayer = 0;

				try {
					// A missing or non-numeric _weather_player value leaves this at 0, which skips
					// the weather city lookup below.
					weatherIsPlayer = Integer.parseInt(session
							.get("_weather_player"));
				} catch (Exception e) {

				}

				String number = "";
				// Runs only when weather playback is on and the app has not started yet
				// (updateThread sets isStart). If no number is stored, the city's _SIMPLE short
				// name from getCityInfo is mapped through Util.getCityIdByCityName.
				if (weatherIsPlayer > 0 && !TaxiApp.isStart) {
					try {
						number = session
								.get("_weather_city_number");
						if (number == null || "".equals(number))
							throw new Exception();
					} catch (Exception e) {
						// 获取城市名称简称
						HashMap<String, String> map = session.getCityInfo(city);
						Set<String> set = map.keySet();
						String value = null;
						for (String key : set) {
							if ("_SIMPLE".equals(key)) {
								value = map.get(key);
							}
						}
						WeatherCityBean bean = Util.getCityIdByCityName(
								context, value);
						number = bean.getNumber();
					}
				}

				// Order lists load off the UI thread; a failure is shown with runOnUiThread,
				// because toasts need the main thread.
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							Log.i(TAG, "Thread1");
							TaxiApp.handledList = TaxiApp.bds
									.reloadHandledListRemote(taxi_id);
							TaxiApp.pendingList = TaxiApp.bds
									.getPendingListAll();

							ETLog.d(TAG, "pppp:" + TaxiApp.pendingList);
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									ToastUtil.show(Welcome.this, "加载订单列表失败");
								}
							});
						}

						// Posted whether loading succeeded or not, so the splash always moves on
						// after 500 ms.
						handler.postDelayed(updateThread, 500);

					}
				}.start();

				Intent in = new Intent(Welcome.this, MainService.class);
				taxi_id = TaxiApp.getInstance().getId();
				in.putExtra("id", taxi_id);
				// Integer.valueOf needs a numeric city; a NumberFormatException here is caught
				// below and falls back to downloadCity.
				in.putExtra("cityId", Integer.valueOf(city));
				startService(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
			downloadCity();
		}

	}

	/**
	 * Returns true only if citys.db at the app's database path opens read-only; an SQLiteException
	 * leaves checkDB null and gives false. The handle is closed at once because only the test
	 * matters.
	 */
	public boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String databaseFilename = context.getDatabasePath("citys.db")
					.getPath();
			checkDB = SQLiteDatabase.openDatabase(databaseFilename, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB == null ? false : true;
	}

	/**
	 * Streams the citys.db asset into the database path in 8 KB chunks. On an IOException while
	 * copying, deleteDatabase removes the partial file, so the next checkDataBase reports it
	 * missing and copies again.
	 */
	public void copyDataBase() {
		String databaseFilenames = context.getDatabasePath("citys.db")
				.getPath();
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(databaseFilenames);// 得到数据库文件的写入流
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 得到数据库文件的数据流
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open("citys.db");
			byte[] buffer = new byte[8192];
			int count = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
				os.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			context.deleteDatabase("citys.db");
		}

		try {
			is.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void downloadCity() {
		/* 判断是否已经下载城市列表 */
		String version = session.get("_CITY_LIST_VERSION");
		// Compares the stored list version with nowVersion (4). A stored "4" jumps straight on; a
		// stored "3" or no value runs FileSaveTask, which rewrites the list and stores 4.
		if (version != null) {
			int list_version = Integer.valueOf(version);
			if (list_version >= nowVersion) {
				jumpMobile();
				return;
			}
		}

		FileSaveTask saveCityTask = new FileSaveTask(this);
		saveCityTask.execute("saveCity");

	}

	@Override
	protected void onDestroy() {
		// Holds the same lock FileSaveTask takes while saving, so a task that finishes late sees a
		// null session and skips the write.
		synchronized (this) {
			if (session != null) {
				session.close();
				session = null;
			}
		}

		EventBus.getInstance().deleteObserver(
				"net_change", netChangeObserver);

		super.onDestroy();
	}

	/********************** init data end ***********************/
	class FileSaveTask extends AsyncTask<String, String, String> {
		int i = 0;
		String line_str;
		String result;
		Context context;

		FileSaveTask(Context context) {
			this.context = context;
		}

		@Override
		protected final String doInBackground(String... params) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.city)));
			List<Cities.City> cities = new ArrayList<Cities.City>(12);
			try {
				while ((line_str = reader.readLine()) != null) {
					publishProgress("加载中...");
					if (!line_str.equals("")) {
						Cities.City city = new Cities.City();
						// Each non-empty line has seven comma-separated fields: id, province,
						// name, lat, lng, short name and type; id, lat, lng and type are parsed as
						// integers.
						String[] infos = line_str.split(",");
						city.id = Integer.valueOf(infos[0]);
						city.provice = infos[1];
						city.name = infos[2];
						city.lat = Integer.valueOf(infos[3]);
						city.lng = Integer.valueOf(infos[4]);
						city.cityNameSimple = infos[5];
						city.type = Integer.valueOf(infos[6]);
						cities.add(city);
					}
				}
				synchronized (Welcome.this) {
					if (session != null) {
						session.saveCityList(cities);
						session.set("_CITY_LIST_VERSION",
								String.valueOf(nowVersion));
					}
				}
				publishProgress("加载完成...");
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			// line_str is null once the loop ends; onPostExecute ignores the value.
			return line_str;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			jumpMobile();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values[0]);
		}

	};

	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			// Setting isStart makes later runs of initData skip the weather city lookup.
			TaxiApp.isStart = true;
			jumpMobile();
		}
	};

	/**
	 * While TTS is enabled, re-posts itself every 500 ms as long as audio is playing, and removes
	 * itself once playback stops.
	 */
	Runnable weatherThread = new Runnable() {
		@Override
		public void run() {
			if (!TaxiApp.isVoiceTTSPlayer) {
				return;
			}

			if (!TaxiApp.voice.isAudioPlaying()) {
				Welcome.this.handler.removeCallbacks(weatherThread);
			} else {
				Welcome.this.handler.postDelayed(weatherThread, 500);
			}
		}
	};

	private void getWelcome() {
		// Runs getWelcomeNet through AsyncUtil; the callback discards the reply.
		AsyncUtil.goAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {

				return getWelcomeNet();
			}
		}, new LoadCallback<String>() {

			@Override
			public void handle(String t) {

			}
		});

	}

	private String getWelcomeNet() throws Exception {

		// 查询参数
		JSONObject jo = new JSONObject();
		// Builds the getWelcome proxy query with the session city and client type 2, sends it
		// through TcpClient under the driver id and decodes the reply as UTF-8.
		jo.put("action", "proxyAction");
		jo.put("method", "query");
		jo.put("op", "getWelcome");
		jo.put("cityId", city);
		jo.put("clientType", 2);
		byte[] results = TcpClient.send(TaxiState.Driver.id, jo);
		String result = new String(results, "utf-8");
		SysDeug.logD("getWelcome : " + result);
		return result;

	}

	/**
	 * Version of the bundled city list; raising it makes downloadCity reload the raw list once on
	 * devices that stored a lower value.
	 */
	final int nowVersion = 4;

	/**
	 * 从服务器获取欢迎页图片
	 * 
	 * @param cityId
	 *            城市编号
	 */

	private void getdatawelcome(int cityId, String clientType) {
		try {

			// Same getWelcome query as getWelcomeNet, but it sends the package name as clientType
			// and goes through XTCPUtil with id 1.
			JSONObject param = new JSONObject();
			param.put("action", "proxyAction");
			param.put("method", "query");
			param.put("op", "getWelcome");
			param.put("cityId", cityId);
			param.put("clientType", clientType);

			XTCPUtil.send(1L, param, new XTCPUtil.XNetCallback() {

				@Override
				public void onSuc( String result) {

					try {
						JSONObject object = new JSONObject(result);
						int error = object.getInt("error");

						// Only error 0 is handled. An empty datas array resets the logo to the
						// bundled image. Otherwise the first entry's _PIC_URL is cached under
						// _welcome_url for the next launch and displayed; without that key, null
						// is cached and displayed.
						if (error == 0) {
							JSONArray array = object
									.getJSONArray("datas");
							String url = null;
							if (array == null || array.length() <= 0) {
								logo.setImageResource(R.mipmap.welcome);
							} else {
								JSONObject json = array.getJSONObject(0);
								if (json.has("_PIC_URL"))
									url = json.get("_PIC_URL")
											.toString();
								LocalPreferences.getInstance(Welcome.this.context)
										.saveCacheString("_welcome_url", url);

								  TaxiImageLoader.getInstance(context).display(logo, url);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("error----->>>" + e.toString());
					}

				}

				@Override
				public void onStart() {
					
				}

				@Override
				public void onComplete() {

				}

				@Override
				public void error(Throwable t, int code) {

				}
			});
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void jumpMobile() {

		// The task cancels its own Timer, so the timer thread ends after opening
		// DriverHomeActivity and finishing the splash 2000 ms later.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				Log.i(TAG, "DriverHomeActivity");
				startActivity(new Intent(Welcome.this,
						DriverHomeActivity.class));
				finish();
			}
		}, 2000);

	}

	/**
	 * Handles net_change events that carry an Integer. -2 opens DriverHomeActivity after 2000 ms
	 * as jumpMobile does; -3 and -4 report a server IP failure with a region or network message;
	 * other values and non-Integer data do nothing.
	 */
	EventObserver netChangeObserver = new EventObserver() {
		@Override
		public void update(Object data) {
			int event = 0;
			if (data instanceof Integer) {
				event = (Integer) data;
			}
			switch (event) {
			case -2:
				final Timer netTimer = new Timer();
				netTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						netTimer.cancel();
						Log.i(TAG, "DriverHomeActivity");
						startActivity(new Intent(Welcome.this,
								DriverHomeActivity.class));
						finish();
					}
				}, 2000); // 延时2000ms
				break;
			case -3:
				Util.updateServerIPFail(self, "很抱歉，该地区服务暂未开放");
				break;
			case -4:
				Util.updateServerIPFail(self, "网络不给力，请稍后尝试");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Once the update check completes, shows the cached splash image again and requests a fresh
	 * one, repeating the end of onCreate.
	 */
	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {

			String url = LocalPreferences.getInstance(Welcome.this.context)
					.getCacheString("_welcome_url");
			if (!TextUtils.isEmpty(url)) {
				TaxiImageLoader.getInstance(Welcome.this.context).display(logo,
						url);
			}
			getdatawelcome(TaxiState.Driver.cityId, TaxiApp.self.getPackageName());
		}
	}

}
