/*
 * Shared helpers for the app: a network check and file upload, dialogs and toasts posted to the
 * main thread, logout and update checks, distance and number formatting, and city lookups in a
 * local database. The only shared state is the list of open activities: addActivityList fills it
 * and exitKeepHeartbeat finishes and empties it. exitClient then adds the "finish" event on top of
 * that. alert posts its dialog to the main looper, so the blocking checkUpdate can run on a
 * background thread and still prompt the driver.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.com.daldavik.pulltorefresh.library.PullToRefreshBase;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshListView;
import cn.com.valmevo.qcxtaxisj.LoginActivity;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.Update;
import cn.com.valmevo.qcxtaxisj.bean.WeatherCityBean;
import cn.com.valmevo.qcxtaxisj.common.Callback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.common.Window;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.service.MainService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONObject;

/**
 * 通用工具：网络、界面提示、登录退出、页面管理、距离和数字格式化等
 */
public class Util {

	/** 手机号码：1 开头的 11 位数字 */
	public static final String REGEX_MOBILE = "1[3-9]\\d{9}";

	/** 出租车车牌：省份汉字简称、字母，再 5 位字母或数字，如 贵A12345、贵AT1234 */
	public static final String REGEX_TAXI_NUM = "[\u4e00-\u9fa5][A-Za-z][A-Za-z0-9]{5}";

	/** 公司名称：汉字 */
	public static final String REGEX_COMPANY = "[\u4e00-\u9fa5]+";

	/** 保留一位小数，如 2.35 显示为 2.4 */
	public static final DecimalFormat percentFormate = new DecimalFormat("0.0");

	/** 下载、日志等文件的存放目录，以 "/" 结尾；外部存储未挂载时由 TaxiApp 改为应用文件目录 */
	public static String storePath = Environment.getExternalStorageDirectory().getPath() + "/qcxtaxisj/";

	/** addActivityList 记下的页面，exitClient 时一并关闭 */
	private static final List<Activity> activityList = new ArrayList<Activity>();

	public static String getActivitySimName(Class<?> cls) {
		return cls.getSimpleName();
	}

	/**
	 * Duplicates are not checked, so adding the same activity again lists it twice.
	 */
	public static void addActivityList(Activity activity) {
		// Activities already finishing are dropped first; the loop walks backwards so a removal
		// does not shift indexes it has yet to visit.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing()) {
				activityList.remove(i);
			}
		}
		activityList.add(activity);
	}

	/**
	 * 退出客户端：关闭记下的页面，并发出 "finish" 事件（MainService 停止，监听它的页面关闭）
	 */
	public static void exitClient(Context context) {
		exitKeepHeartbeat();
		EventBus.getInstance().notifyObservers("finish");
	}

	/** 退出界面但保留心跳：只关闭记下的页面，MainService 照常运行 */
	public static void exitKeepHeartbeat() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing after the loop empties the list for the pages opened next.
		activityList.clear();
	}

	/**
	 * 接单后按结果码联系乘客：1 直接拨打，2 先问是否拨打，其他不拨。
	 *
	 * @param direct 为 true 时直接呼出，否则打开拨号盘
	 */
	public static void isCall(final Context context, final String phone, final boolean direct, int code) {
		if (code == 1) {
			// A non-activity context such as a service or receiver needs a new task to start the
			// call; from an activity the call starts in that activity's task.
			call(context, phone, direct, !(context instanceof Activity));
		} else if (code == 2) {
			Window.confirm(context, "接单成功，是否拨打乘客电话？", new Callback<Object>() {
				@Override
				public void handle(Object param) {
					// Runs only if the driver confirms; newTask is false here, unlike the code 1
					// path.
					call(context, phone, direct, false);
				}
			});
		}
	}

	/**
	 * 打电话：direct 为 true 时直接呼出（ACTION_CALL），否则打开拨号盘；
	 * newTask 为 true 时从非页面的 context（如广播）启动。
	 */
	public static void call(Context context, String phone, boolean direct, boolean newTask) {
		// ACTION_CALL dials at once and needs the phone-call permission; ACTION_DIAL only fills
		// the number into the dialer.
		Intent intent = new Intent(direct ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 是否有可用网络 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network at all, such as in airplane
		// mode, hence the null check.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 取服务器地址失败（地区未开放或网络不好）：提示后退出客户端 */
	public static void updateServerIPFail(final Context context, String msg) {
		// The dialog cannot be cancelled, so OK is the only way out and it always exits.
		alert(context, "提示", msg, false, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitClient(context);
			}
		});
	}

	/** 身份验证失败（错误码 501）：提示后退出登录，回到登录页 */
	public static void validationFail(final Context context, String msg) {
		alert(context, "提示", msg, false, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The session is cleared first; NEW_TASK with CLEAR_TASK then drops every page in
				// the task, so Back cannot return to a logged-in page.
				signOut();
				Intent intent = new Intent(context, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}
		});
	}

	/** 退出登录：清掉会话里的司机、城市和 token，停止 MainService */
	public static void signOut() {
		TaxiApp app = TaxiApp.getInstance();
		// Each stored key is deleted and the adapter closed; the in-memory copies in TaxiApp and
		// TaxiState are reset as well, so nothing still holds the old login.
		SessionAdapter session = new SessionAdapter(app);
		session.delete("_TAXI_ID");
		session.delete("_MOBILE");
		session.delete("_token");
		session.delete("_CITY_ID");
		session.close();
		app.setId(null);
		app.setToken(null);
		TaxiState.Driver.id = null;
		// MainService is stopped directly here; open pages are left to the caller.
		app.stopService(new Intent(app, MainService.class));
	}

	/**
	 * 检查新版本（阻塞，须在后台线程调用）。有新版本时弹框，确认后交给系统打开下载地址；强制更新不能取消。
	 * toastLatest 为 true（用户手动检查）时，已是最新版本也提示一下。
	 */
	public static void checkUpdate(final Context context, String versionName, boolean toastLatest) {
		// Blocks on the request; a failed result leaves update null and falls through to the toast
		// branch.
		Result<Update> result = UtilData.checkUpdate();
		final Update update = result.ok() ? result.getData() : null;
		// The dialog shows only when the server's version is strictly greater, for example 1.10.0
		// over 1.9.2; an equal or older version counts as latest.
		if (update != null && update.newVersion != null && compareVersion(update.newVersion, versionName) > 0) {
			// A forced update passes cancelable false, which leaves only the OK button.
			alert(context, "发现新版本 " + update.newVersion, update.msg, !update.force,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update.fullUrl));
							// NEW_TASK lets a non-activity context, such as a service, open the
							// download address.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
		} else if (toastLatest) {
			// A failed check is reported separately from being up to date.
			ToastUtil.show(context, result.ok() ? "已是最新版本" : "检查更新失败");
		}
	}

	/** 按点分的各段数字比较版本号，如 1.10.0 大于 1.9.2 */
	private static int compareVersion(String a, String b) {
		// A null current version becomes "", which splits into one empty part that part() reads as
		// 0.
		String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
		// Missing parts count as 0, so 1.2 equals 1.2.0; non-numeric parts also count as 0, so
		// 1.2b compares as 1.0.
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) {
				// Returns the difference of the first unequal part; the caller checks only its
				// sign.
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		return i < parts.length && isInteger(parts[i]) ? Integer.parseInt(parts[i]) : 0;
	}

	/** 在主线程弹出提示框；cancelable 为 false 时只有“确定” */
	private static void alert(final Context context, final String title, final String msg,
			final boolean cancelable, final DialogInterface.OnClickListener ok) {
		// Posting to the main looper lets callers on background threads, such as checkUpdate, show
		// dialogs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
						.setMessage(msg).setCancelable(cancelable).setPositiveButton("确定", ok);
				if (cancelable) {
					// A null listener only dismisses the dialog.
					builder.setNegativeButton("取消", null);
				}
				builder.show();
			}
		});
	}

	/** 点亮屏幕 10 秒 */
	@SuppressWarnings("deprecation")
	public static void lightOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The timeout releases the lock after 10 s with no release call; ACQUIRE_CAUSES_WAKEUP
		// turns the screen on rather than only keeping it on.
		pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "qcxtaxisj:lightOn")
				.acquire(10 * 1000);
	}

	/** 解除锁屏 */
	@SuppressWarnings("deprecation")
	public static void unlockKeyguard(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard stays disabled until this lock is re-enabled.
		km.newKeyguardLock("qcxtaxisj").disableKeyguard();
	}

	/** 是否正在通话（来电响铃、通话中） */
	public static boolean isCalling(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Any mode other than normal counts as a call, whether ringing, in a phone call or in a
		// voice chat.
		return am.getMode() != AudioManager.MODE_NORMAL;
	}

	/** 清理内存：结束后台（不可见）进程 */
	public static void clearMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		if (infos == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo info : infos) {
			// Importance values grow as processes matter less, so anything above VISIBLE is
			// running in the background.
			if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
				for (String pkg : info.pkgList) {
					am.killBackgroundProcesses(pkg);
				}
			}
		}
	}

	/** 把当前日志写到 storePath 下的 log_时间 文件 */
	public static void getLog() {
		try {
			// Runs logcat once with -d, which dumps and exits, and -f to write to the file named
			// log_ plus the time as yyyyMMddHHmmss. The process is not waited on.
			Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-f",
					storePath + "log_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) });
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册验证码：由手机号算出的 4 位数字，同一号码总是同一个码（服务器的 sendMms 按同样算法发码），
	 * 如此本地可直接核对用户输入
	 */
	public static String genericCheckCode(String mobile) {
		// Masking the sign bit keeps the remainder in 0..9999, and %04d pads it to four digits: a
		// hash of 12345678 gives "5678" and a hash of 42 gives "0042".
		return String.format("%04d", (mobile.hashCode() & 0x7fffffff) % 10000);
	}

	/** 把文件 POST 到 url，回复按 JSON 读，其中 "error" 为错误码 */
	public static Result<JSONObject> post(String url, File file) {
		return post(url, file, null, null);
	}

	/** 以 multipart/form-data（分隔串 boundary）上传 data，字段名 "file"；回复同 post(String, File) */
	public static Result<JSONObject> post(String url, byte[] data, String boundary) {
		return post(url, null, data, boundary);
	}

	/** file 不为 null 时原样上传文件内容，否则把 data 按 boundary 包成 multipart 上传 */
	private static Result<JSONObject> post(String url, File file, byte[] data, String boundary) {
		Result<JSONObject> result = new Result<JSONObject>();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			if (file == null) {
				// Only the multipart path declares a content type with the boundary; a raw file
				// upload sets none.
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			}
			// The body is written and the stream closed in finally before the reply is read.
			OutputStream out = conn.getOutputStream();
			try {
				if (file != null) {
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
				} else {
					// Writes one part: the opening boundary line, its headers, a blank line, the
					// bytes, then the closing boundary with trailing dashes. The bytes in data
					// must not contain the boundary.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"file\"\r\n"
							+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					out.write(data);
					out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				}
			} finally {
				out.close();
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// getInputStream throws on an HTTP error status, which the catch turns into error -1.
			InputStream reply = conn.getInputStream();
			try {
				copy(reply, body);
			} finally {
				reply.close();
			}
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			// A reply without an integer "error" field throws JSONException and is also reported
			// as -1.
			result.setError(json.getInt("error"));
			result.setData(json);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether connecting, writing, an error status or parsing, gives error -1
			// with the cause kept on the result.
			result.setError(-1);
			result.setThrowable(e);
		} finally {
			if (conn != null) {
				// The connection is freed on success and failure alike.
				conn.disconnect();
			}
		}
		return result;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until end of stream; neither stream is closed here, because the
		// callers close them.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/** 文件的 CRC32 校验值 */
	public static long checksumBufferedInputStream(String path) throws IOException {
		// The stream is opened before the try, so a missing file throws FileNotFoundException
		// straight to the caller.
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		CRC32 crc = new CRC32();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				crc.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		// getValue is the unsigned 32-bit CRC held in a long, in the range 0..4294967295.
		return crc.getValue();
	}

	/** 每个字符转成十六进制，如 "ab" 为 "6162" */
	public static String string2HexString(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// toHexString writes no leading zeros, so the code is not fixed-width: "a" gives "61"
			// and "中" gives "4e2d".
			sb.append(Integer.toHexString(s.charAt(i)));
		}
		return sb.toString();
	}

	/** null 为空串 */
	public static String getString(String s) {
		return s == null ? "" : s;
	}

	/** 是否整数字符串，如 "2350"、"-5" */
	public static boolean isInteger(String s) {
		// At least one digit is needed, so "" and "-" give false.
		return s != null && s.matches("-?\\d+");
	}

	/**
	 * 按 pattern 格式化数字，如 ("#.##", false, 10.5) 为 "10.5"；roundDown 为 true 时多余位数直接舍去，否则四舍五入
	 */
	public static String getDecimal(String pattern, boolean roundDown, double value) {
		DecimalFormat df = new DecimalFormat(pattern);
		// With pattern "0", 1.5 gives "2" under HALF_UP and "1" under DOWN; DOWN cuts toward zero,
		// so -1.5 gives "-1".
		df.setRoundingMode(roundDown ? RoundingMode.DOWN : RoundingMode.HALF_UP);
		return df.format(value);
	}

	/**
	 * 两点间的距离（米），坐标为百万分之一度的整数，经度在前
	 */
	public static double getBaiduMapsDistance(int lng1, int lat1, int lng2, int lat2) {
		float[] results = new float[1];
		// Dividing by 1e6 gives degrees (106630153 becomes 106.630153), and the arguments are
		// reordered latitude first, as distanceBetween expects.
		Location.distanceBetween(lat1 / 1e6, lng1 / 1e6, lat2 / 1e6, lng2 / 1e6, results);
		return results[0];
	}

	/** 同 getBaiduMapsDistance，但任一点没有坐标（为 0）时返回 0，表示未知 */
	public static double getDistance(int lng1, int lat1, int lng2, int lat2) {
		// A point at 0,0 is taken as having no fix, so 0 is returned instead of a distance to that
		// point.
		if ((lng1 == 0 && lat1 == 0) || (lng2 == 0 && lat2 == 0)) {
			return 0;
		}
		return getBaiduMapsDistance(lng1, lat1, lng2, lat2);
	}

	/** 米数转为公里文字（一位小数），0 及以下为 "未知" */
	public static String getDistance(int meters) {
		// 2350 m gives "2.4"; percentFormate rounds HALF_EVEN by default, so 2250 m gives "2.2".
		return meters <= 0 ? "未知" : percentFormate.format(meters / 1000.0);
	}

	/**
	 * 和今天（yyyy-MM-dd）比较：今天晚于 date 为 1，同一天为 0，早于为 -1。今天的日期记为 "storeTime"，
	 * 供下次比较。
	 */
	public static int compareTime(String date, Context context) {
		// Today is formatted in the device's time zone.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		LocalPreference pref = LocalPreference.getInstance(context);
		// The value is written only when the stored day differs, so repeated calls on the same day
		// do not write again.
		if (!today.equals(pref.getString("storeTime", null))) {
			pref.setString("storeTime", today);
		}
		// Zero-padded yyyy-MM-dd strings sort like dates, so text order is date order; date must
		// use the same padded form. signum reduces the compareTo difference to -1, 0 or 1.
		return Integer.signum(today.compareTo(date));
	}

	/** time（yyyy-MM-dd HH:mm:ss）是否已过去一天以上 */
	public static boolean compareTimeToSecond(String time, Context context) throws ParseException {
		// An unparsable time throws ParseException to the caller; a difference of exactly one day
		// does not count as past.
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		return System.currentTimeMillis() - date.getTime() > DateUtils.DAY_IN_MILLIS;
	}

	/**
	 * 下拉刷新列表的设置
	 */
	public static class PullListViewUtils {

		/** 列表拉到头时不显示系统的越界光晕，背景不走缓存色，以免和下拉头部重叠 */
		public static void setPullListViewParams(PullToRefreshListView view) {
			view.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
			view.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		}

		/** 显示本次刷新的时间 */
		public static void setPullDownTime(Context context, PullToRefreshBase<?> view) {
			view.setLastUpdatedLabel("最后更新：" + DateUtils.formatDateTime(context,
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
		}
	}

	/** 页面布局的根视图（setContentView 放进内容区的那个） */
	public static View getRootView(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** 在 parent 里按 id 找视图 */
	public static View findView(int id, View parent) {
		return parent.findViewById(id);
	}

	/** dp 转为像素 */
	public static int dip2px(int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 is 15 px,
		// and 3 dp gives 4.5+0.5, which truncates to 5.
		return (int) (dp * TaxiApp.self.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 读取本地图片，读不到时返回 null */
	public static Bitmap getLoacalBitmap(String path) {
		// decodeFile returns null for a missing or undecodable file.
		return BitmapFactory.decodeFile(path);
	}

	/** 不可取消的转圈等待框，调用方 show 并在完成后 cancel/dismiss */
	public static ProgressDialog loadingViewDialog(String title, String msg, Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 按 sizes 依次分组，组间插入 fill，超出的部分按最后一个组长继续分组，如 ("123456789", " ", 3, 4) 得 "123 4567 89"。
	 */
	public static String formatText(String content, String fill, int... sizes) {
		StringBuilder sb = new StringBuilder();
		int start = 0;
		// For ("123456789", " ", 3, 4) the groups are 0..3 and 3..7, then the last size 4 again
		// gives 7..9. sizes needs at least one entry, and a size of 0 would never move start
		// forward.
		for (int i = 0; start < content.length(); i++) {
			int end = Math.min(content.length(), start + sizes[Math.min(i, sizes.length - 1)]);
			// fill goes only between groups, never before the first.
			if (start > 0) {
				sb.append(fill);
			}
			sb.append(content, start, end);
			start = end;
		}
		return sb.toString();
	}

	/** 城市库 citys.db 中名称含 text 的城市 */
	public static List<WeatherCityBean> getCityId(Context context, String text) {
		// The text is bound as an argument inside % for a substring match; a % or _ typed in the
		// text still acts as a wildcard.
		return queryCities(context, "SELECT name, id FROM cities WHERE name LIKE ?", "%" + text + "%");
	}

	/** 城市库 citys.db 中简称或名称为 name 的城市，没有时返回 null */
	public static WeatherCityBean getCityIdByCityName(Context context, String name) {
		List<WeatherCityBean> cities = queryCities(context, "SELECT name, id FROM cities WHERE simple = ? OR name = ?", name, name);
		// Only the first row is used when several cities match.
		return cities.isEmpty() ? null : cities.get(0);
	}

	private static List<WeatherCityBean> queryCities(Context context, String sql, String... args) {
		List<WeatherCityBean> cities = new ArrayList<WeatherCityBean>();
		// Opens the file read-only from the app's databases directory; without the create flag,
		// openDatabase throws if the file is not there.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("citys.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor c = db.rawQuery(sql, args);
			while (c.moveToNext()) {
				// Column 0 is name and column 1 is id, following the SELECT order.
				cities.add(new WeatherCityBean(c.getString(0), c.getString(1)));
			}
			c.close();
		} finally {
			db.close();
		}
		return cities;
	}
}
