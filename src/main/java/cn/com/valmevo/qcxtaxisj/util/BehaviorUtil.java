/*
 * Records user details and menu actions into one JSON file in app-private storage and uploads that
 * file on request. Every read, write and upload runs as a task on one low-priority daemon thread,
 * so each read-modify-write of the file runs to completion before the next task starts. The file
 * holds a single object: user fields at the top level and an "actions" array whose entries hold
 * date, menuId and value. Public calls return at once, and any failure is only printed.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.Context;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class BehaviorUtil {

	private static final String TAG = "BehaviorUtil";
	private static final String fileName = "behavior.log";
	/**
	 * One worker thread runs tasks one at a time in submit order, which keeps two saves from
	 * reading the same old file and losing each other's changes.
	 */
	private static ExecutorService es = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					if (!t.isDaemon()) {
						t.setDaemon(true);
					}
					if (t.getPriority() != Thread.MIN_PRIORITY) {
						t.setPriority(Thread.MIN_PRIORITY);
					}
					return t;
				}
			});

	/**
	 * SimpleDateFormat is not thread-safe, but it is used only inside tasks on the single worker
	 * thread.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Uses cover=true, so a later call replaces the stored user fields. A null argument is dropped
	 * by JSONObject.put and is not written.
	 */
	public static void putUserInfo(final Long userId,final String clientType,final String clientVersion) {
		try {
			es.submit(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject userInfo = new JSONObject();
						userInfo.put("userId", userId);
						userInfo.put("clientType", clientType);
						userInfo.put("clientVersion", clientVersion);
						saveToFile(userInfo, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void putAction(final Object menuId) {
		putAction(menuId, null);
	}

	/**
	 * With a null value, org.json drops the "value" key, so the entry holds only date and menuId.
	 */
	public static void putAction(final Object menuId, final Object value) {
		try {
			es.submit(new Runnable() {
				@Override
				public void run() {
					try {
						JSONArray actions = new JSONArray();
						JSONObject one = new JSONObject();
						one.put("date", df.format(new Date()));
						one.put("menuId", menuId);
						one.put("value", value);
						actions.put(one);
						// cover=false appends this action to any existing "actions" array instead
						// of replacing it.
						saveToFile("actions", actions, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: the file holds {"userId":"1"} and newObj is {"userId":2,"clientType":"a"}; with
	 * cover=false userId stays "1" and clientType "a" is added, and with cover=true userId becomes
	 * "2". Values are stored through getString, so numbers become strings.
	 */
	private static void saveToFile(JSONObject newObj, boolean cover) {
		try {
			JSONObject existJson = fileToJson();
			if (existJson == null) {
				existJson = new JSONObject();
			}
			// If every field of newObj was null, names() returns null; the resulting exception is
			// caught and the file is left unchanged.
			JSONArray names = newObj.names();
			for (int i = 0; i < names.length(); i++) {
				String name = names.getString(i);
				if (!existJson.has(name) || cover) {
					existJson.put(name, newObj.getString(name));
				}
			}
			jsonToFile(existJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges newArr into the array stored under name; cover=true discards the stored array first.
	 */
	private static void saveToFile(String name, JSONArray newArr, boolean cover) {
		try {
			JSONObject existJson = fileToJson();
			if (existJson == null) {
				existJson = new JSONObject();
			}
			JSONArray existArr = existJson.optJSONArray(name);
			if (existArr == null || cover) {
				existArr = new JSONArray();
			}
			for (int i = 0; i < newArr.length(); i++) {
				// Each element is read with getJSONObject, so a non-object element throws and
				// aborts the whole save.
				existArr.put(newArr.getJSONObject(i));
			}
			existJson.put(name, existArr);
			jsonToFile(existJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MODE_PRIVATE rewrites the whole file with the full merged object on every save; callers
	 * ignore the returned File.
	 */
	private static File jsonToFile(JSONObject json) {
		File file = null;
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = TaxiApp.getInstance()
					.openFileOutput(fileName, Context.MODE_PRIVATE);
			fileOutputStream.write(json.toString().getBytes());
			fileOutputStream.flush();
			fileOutputStream.close();
			file = new File(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return file;
	}

	/**
	 * Returns null when the file does not exist, is empty or cannot be parsed; callers then start
	 * from a new object, so the next save overwrites the old contents.
	 */
	private static JSONObject fileToJson() {
		JSONObject json = null;
		FileInputStream in = null;
		try {
			in = TaxiApp.getInstance().openFileInput(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reads in 4096-byte chunks into a buffer so that files of any length are collected
			// before parsing.
			byte[] temp = new byte[4096];
			int i = 0;
			while ((i = in.read(temp)) != -1) {
				bos.write(temp, 0, i);
			}
			if (bos.size() > 0) {
				json = new JSONObject(new String(bos.toByteArray()));
			}
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return json;
	}

	/**
	 * Runs on the same worker thread, so an upload sees every save queued before it.
	 */
	public static void upload(final boolean delete) {
		try {
			es.submit(new Runnable() {
				@Override
				public void run() {
					try {
						// getFileStreamPath resolves the same private file that openFileOutput
						// writes.
						File f = TaxiApp.getInstance().getFileStreamPath(
								fileName);
						String url = UtilData.getLogUrl();
						Map<String, String> params = new HashMap<String, String>();
						params.put("op", "setObj");
						Result<JSONObject> result = Util.post(url, f);
						ETLog.d(TAG, "log file upload:" + result.ok());
						// The file is deleted only after a successful upload that asked for
						// deletion; the next save then starts a new file.
						if (result.ok() && delete) {
							f.delete();
							ETLog.d(TAG, "log file delete");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
