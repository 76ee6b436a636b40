/*
 * Wraps the taxi app's driver-side server requests and local file handling. Most request methods
 * build a JSONObject with "action" and "method" keys and send it through TcpClient.sendAction.
 * They treat a nonzero "error" field as failure and otherwise read fields from the reply; async
 * overloads pass the blocking versions to AsyncUtil.goAsync with a LoadCallback. Files live under
 * Util.storePath, while the spread audio path and its auto-play flag are kept in the default
 * SharedPreferences. loadSpreadAudioInfo compares the server's checksum with the local file's and
 * downloads over HTTP only when the file is missing or differs.
 */
package cn.com.valmevo.qcxtaxisj.datas;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.Update;
import cn.com.valmevo.qcxtaxisj.common.Const;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.common.SendMsgBean;
import cn.com.valmevo.qcxtaxisj.common.SocketUtil;
import cn.com.valmevo.qcxtaxisj.common.TcpClient;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.HttpConnection;
import cn.com.valmevo.qcxtaxisj.util.PlatformDiff;
import cn.com.valmevo.qcxtaxisj.util.Util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UtilData {

	private static final String TAG = UtilData.class.getSimpleName();
	
	/**
	 * One Gson shared by all callers, with DateAdapter registered for Date and its subclasses;
	 * checkUpdate uses it to map the reply onto Update.
	 */
	private static Gson gson = new GsonBuilder()
	.registerTypeHierarchyAdapter(Date.class, new DateAdapter()).create();

	/**
	 * Blocking registration: sends a regTaxi request with the driver's details and returns the
	 * reply's "taxiId". A nonzero "error" becomes an ETException carrying "errormsg", and JSON or
	 * network failures propagate to the caller. Being synchronized on the instance, concurrent
	 * calls through one UtilData run one at a time.
	 */
	public synchronized Long regist(
			final Long id, final String cityId, final String cityName, final String name, 
			final String drivingPermit, final String mobile, final String company,
			final String taxiNumber, final String avatarUrl, 
			final String permitUrl, int type, int carType) throws Exception {

		JSONObject param = new JSONObject();
		param.put("action", "userAction");
		param.put("method", "regTaxi");
		param.put("id", id);
		param.put("cityId", cityId);
		param.put("cityName", cityName);
		param.put("phone", mobile);
		param.put("driverName", name);
		param.put("taxiNumber", taxiNumber);
		param.put("taxiCompany", company);
		param.put("drivingPermit", drivingPermit);
		param.put("type", type);
		param.put("avatarImage", avatarUrl);
		param.put("oplPicutre", permitUrl);
		param.put("oplPicutre", permitUrl);
		param.put("carType", carType);

		ETLog.d(TAG, "regist:req:"+param.toString());

		JSONObject jObj = TcpClient.sendAction(1L, param);

		ETLog.d(TAG, "regist:res:"+jObj.toString());

		if (jObj.getInt("error") != 0) {
			throw new ETException(jObj.getString("errormsg"));
		};

		// getLong throws if "taxiId" is absent, so a success reply without it still reaches the
		// caller as an exception.
		Long result = jObj.getLong("taxiId");
		return result;

	}
	
	/**
	 * Non-blocking form of regist: runs the blocking overload through AsyncUtil.goAsync and hands
	 * its value or exception to callback.
	 */
	public void regist(
			final Long id, final String cityId, final String cityName, final String name, 
			final String drivingPermit, final String mobile, final String company,
			final String taxiNumber, final String avatarUrl, 
			final String permitUrl, final int type, final int carType,
			LoadCallback<Long> callback) {
		
		AsyncUtil.goAsync(new Callable<Long>() {
			
			@Override
			public Long call() throws Exception {
				return UtilData.this.regist(id, cityId, cityName, name, drivingPermit, mobile, company, taxiNumber, avatarUrl, permitUrl, type, carType);
			}
		}, callback);
		
		
	}

	/**
	 * Asks the server to send a message to phone. Returns true only when the reply's "error" is 0.
	 * Any exception, including the ETException built from a nonzero error, is caught and printed,
	 * and the method returns false.
	 */
	public synchronized boolean sendMms(String phone) {
		try {
			JSONObject param = new JSONObject();
			param.put("action", "utilAction");
			param.put("method", "sendMms");
			param.put("phone", phone);

			Log.i(TAG, "sendMms:req:"+param.toString());
			JSONObject jObj = TcpClient.sendAction(1L, param);
			Log.i(TAG, "sendMms:res:"+jObj.toString());
			if (jObj.getInt("error") != 0) {
				throw new ETException(jObj.getString("errormsg"));
			};
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Sends content as a text message straight from the device through the default SmsManager. No
	 * sent or delivery intents are passed, so the caller gets no confirmation either way.
	 */
	public synchronized void sendMmsFromPhone(String phone, String content) {
		
		SmsManager smsManager = SmsManager.getDefault();
		
		smsManager.sendTextMessage(phone, null, content, null, null);
		
		return;
	}
	
	/**
	 * Runs the server-side sendMms off the calling thread and delivers its boolean to callback.
	 */
	public void sendMms(final String phone, LoadCallback<Boolean> callback) {
		AsyncUtil.goAsync(new Callable<Boolean>() {
			
			@Override
			public Boolean call() {
				return UtilData.this.sendMms(phone);
			}
		}, callback);
	}

	public static void checkUpdate(final LoadCallback<Result<Update>> callback) {
		AsyncUtil.goAsync(new Callable<Result<Update>>() {

			@Override
			public Result<Update> call() {
				return UtilData.checkUpdate();
			}
		}, callback);
	}
	
	/**
	 * Sends the installed versionName with client type "android.driver" and returns a Result
	 * instead of throwing. A zero error parses the reply into Update; a nonzero server error
	 * leaves data unset and only logs errormsg. Any exception sets error -1, the localized
	 * unknown-error text and the throwable.
	 */
	public static Result<Update> checkUpdate(){
		Result<Update> result = new Result<Update>();

		try {
			PackageInfo pi = TaxiApp.getInstance().getPackageManager().getPackageInfo(
					TaxiApp.getInstance().getPackageName(), 0);
			JSONObject param = new JSONObject();
			param.put("action", "versionAction");
			param.put("method", "checkUpdate");
			param.put("clientType", "android.driver");
			param.put("clientVersion", pi.versionName);
			// Uses the driver id only when it is a Long; a null id fails instanceof, so a driver
			// not yet known is sent as 1L.
			param.put("id", (TaxiState.Driver.id instanceof Long) ? TaxiState.Driver.id : 1L);
			param.put("cityId", TaxiState.Driver.cityId);

			Log.d(TAG, "checkUpdate:req:" + param.toString());

			JSONObject jObj = TcpClient.sendAction(1L, param);

			Log.d(TAG, "checkUpdate:res:" + jObj.toString());

			int error = jObj.getInt("error");

			result.setError(jObj.getInt("error"));
			if (error == 0) {
				if (result.ok()) {
					Type type = new TypeToken<Update>() {
					}.getType();
					// The whole reply object is parsed, so Update's fields are read from the
					// reply's top-level keys.
					result.setData(gson.<Update> fromJson(jObj.toString(), type));
				}
			} else if (jObj.has("errormsg")) {
				Log.i(TAG, "errormsg->" + jObj.get("errormsg"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			result.setError(-1);
			String unknownError = (String) TaxiApp.getInstance().getString(R.string.unknown_request_error);
			// 调用应用上下文
			result.setErrorMsg(unknownError);
			result.setThrowable(e);
		}

		return result;

	}

	/**
	 * Fetches an audio file by name as raw bytes. A non-null ip with a nonzero port sends UTF-8
	 * JSON bytes to that address, with the driver id and Const.TCP_ACTION; otherwise the app's
	 * default connection and TaxiApp's id are used. Any failure returns null, and a null from send
	 * also ends there because reading its length throws inside the try.
	 */
	public static synchronized byte[] downloadAudio(String ip, int port, String audioName){
		byte[] result = null;

		try {
			JSONObject param = new JSONObject();
			param.put("action", "utilAction");
			param.put("method", "getSpeexFile");
			param.put("audioName", audioName);

			ETLog.d(TAG, "downloadAudio("+ip+","+port+"):req:" + param.toString());
			 
            if (ip != null && port != 0) {
            	
            	result = TcpClient.send(ip, port, TaxiState.Driver.id, Const.TCP_ACTION, param.toString().getBytes("utf-8"));
            }else{
            	result = TcpClient.send(TaxiApp.getInstance().getId(), param);
            }

			ETLog.d(TAG, "downloadAudio:res:byte[].length:" + result.length);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Stores buf under audioName in Util.storePath, replacing any earlier content.
	 */
	public static void cacheAudio(String audioName, byte[] buf){
		
		saveFile(audioName, buf);
	}
	
	/**
	 * The name is appended directly to Util.storePath. On any exception, including a null buf, the
	 * partly written file is deleted, so getFile does not report a truncated file. The stream is
	 * closed in finally whether or not the write succeeded.
	 */
	private static void saveFile(String name, byte[] buf) {
		File f = null;
		FileOutputStream out = null;
		try {
			f = new File(Util.storePath + name);
			if (!f.exists())
				f.createNewFile();
			out = new FileOutputStream(f);
			out.write(buf);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			if (f != null)
				f.delete();
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Returns the absolute path when the cached file exists, otherwise null, so callers can use
	 * null as "not cached".
	 */
	public static String getFile(String name) {
		File f = new File(Util.storePath + name);
		if (f.exists()) {
			return f.getAbsolutePath();
		}
		return null;
	}
	
	public static void deleteFile(String name) {
		File f = new File(Util.storePath + name);
		if (f.exists()) {
			f.delete();
		}
	}
	
	/**
	 * Sends a UDP location packet only when MainService.udpChannelService exists; otherwise it
	 * does nothing. Each value goes through SocketUtil.toHH and is appended in order: longitude,
	 * latitude, direction, state, city id. State 0 sends the current coordinates, state 1 sends
	 * two zeros, and any other state writes no coordinates, which shortens the packet. Errors are
	 * only printed.
	 */
	public static void sendHeartBeat(int state) {
		try {
			if (MainService.udpChannelService != null) {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				if (state == 0) {
					// 经度
					bout.write(SocketUtil.toHH(TaxiApp.getInstance().lng));
					// 纬度
					bout.write(SocketUtil.toHH(TaxiApp.getInstance().lat));
				} else if (state == 1) {
					bout.write(SocketUtil.toHH(0));
					bout.write(SocketUtil.toHH(0));
				}
				// 方向
				bout.write(SocketUtil.toHH(255));
				bout.write(SocketUtil.toHH(state));
				
				// A null city id throws here, and the catch drops the packet.
				bout.write(SocketUtil.toHH(TaxiState.Driver.cityId.intValue()));
				MainService.udpChannelService
						.sendMessage(new SendMsgBean(Const.UDP_LOCATION_UP,
								bout.toByteArray()));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the stored spread audio path, or "" when none is stored or the file is gone, so
	 * callers only need an emptiness check.
	 */
	public static String getSpreadAudio() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TaxiApp.self);
		String path = sp.getString("spread_audio_path", "");
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			path = "";
		}
		
		return path;
	}
	
	public static boolean canAutoPlaySpreadAudio() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TaxiApp.self);
		
		return sp.getBoolean("spread_audio_auto", false);
	}
	
	/**
	 * commit writes synchronously, so the flag is on disk before this returns.
	 */
	public static void makeSpreadAudioAuto(boolean flag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TaxiApp.self);
		
		sp.edit().putBoolean("spread_audio_auto", flag).commit();
	}
	
	/**
	 * Runs the remote check in the background with no callback, so its outcome shows only through
	 * the stored path and auto-play flag.
	 */
	public static void loadSpreadAudioInfo() {
		AsyncUtil.goAsync(new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				loadSpreadAudioInfoRemote();
				return null;
			}
		}, null);
	}
	
	/**
	 * Asks the server for the welcome audio entry for this city, client type and versionCode. It
	 * downloads when there is no local file, or when the local checksum differs from "_MP3_CRC".
	 * Every failure, including a nonzero error, is caught and printed, leaving the local state as
	 * it was.
	 */
	private static void loadSpreadAudioInfoRemote() {
		
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("action", "proxyAction");
			jobj.put("method", "query");
			jobj.put("cityId", TaxiState.Driver.cityId);
			jobj.put("op", "getWelcome");
			jobj.put("clientType", PlatformDiff.getTypeString());
			PackageInfo pi = TaxiApp.getInstance().getPackageManager().getPackageInfo(TaxiApp.getInstance().getPackageName(), 0);
			jobj.put("clientVersion", pi.versionCode);
			
			ETLog.d(TAG, "getSpreadAudioInfoRemote:req:" + jobj.toString());
			
			JSONObject result = TcpClient.sendAction(TaxiState.Driver.id, jobj);
			ETLog.d(TAG, "getSpreadAudioInfoRemote:res:" + result);
			if (result.getInt("error") != 0) {
				throw new ETException(result.getString("errormsg"));
			}
			
			// Only the first "datas" entry is used; an empty array throws and is caught below.
			JSONObject serverInfo = result.getJSONArray("datas").getJSONObject(0);
			String localPath = getSpreadAudio();
			if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
				downloadSpreadAudio(serverInfo.getString("_MP3"));
			} else {
				// Long.toHexString gives lowercase hex without leading zeros, e.g. a checksum of
				// 0x0a1b becomes "a1b". The server value must match that exact text to skip the
				// download.
				String localCrc = Long.toHexString(Util.checksumBufferedInputStream(localPath));
				String serverCrc = serverInfo.getString("_MP3_CRC");
				Log.d(TAG, ">>>>>>>>>crc:" + localCrc.equals(serverCrc));
				if (!localCrc.equals(serverCrc)) {
					downloadSpreadAudio(serverInfo.getString("_MP3"));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Returns the "url" of the first "datas" entry. It returns null when the array is empty, when
	 * the server reports an error, or on any exception.
	 */
	public static String getLogUrl() {
		String url = null;
		try {
			JSONObject param = new JSONObject();
			param.put("action", "proxyAction");
			param.put("method", "query");
			param.put("op", "getLogUrl");
			param.put("cityId", TaxiState.Driver.cityId);
			param.put("clientType", PlatformDiff.getTypeString());
			PackageManager pm = TaxiApp.getInstance().getPackageManager();
			param.put("clientVersion", pm.getPackageInfo(TaxiApp.getInstance().getPackageName(), 0).versionCode);

			ETLog.d(TAG, "getLogUrl:req:"+param.toString());
			JSONObject jObj = TcpClient.sendAction(1L, param);
			ETLog.d(TAG, "getLogUrl:res:"+jObj.toString());
			if (jObj.getInt("error") != 0) {
				throw new ETException(jObj.getString("errormsg"));
			}
			JSONArray array = jObj.getJSONArray("datas");
			if (array.length() == 0) {
				url = null;
			} else {
				url = jObj.getJSONArray("datas").getJSONObject(0).getString("url");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return url;
	}

    /**
     * Same query as getLogUrl but for the given cityId. Here an empty "datas" array throws inside
     * the try, so it also yields null.
     */
    public static String getPictureUploadUrl(String cityId) {
        String url = null;
        try {
            JSONObject param = new JSONObject();
            param.put("action", "proxyAction");
            param.put("method", "query");
            param.put("op", "getPictureUploadUrl");
            param.put("cityId", cityId);
            param.put("clientType", PlatformDiff.getTypeString());
            PackageManager pm = TaxiApp.getInstance().getPackageManager();
            param.put("clientVersion", pm.getPackageInfo(TaxiApp.getInstance().getPackageName(), 0).versionCode);

            ETLog.d(TAG, "getLogUrl:req:"+param.toString());
            JSONObject jObj = TcpClient.sendAction(1L, param);
            ETLog.d(TAG, "getLogUrl:res:"+jObj.toString());
            if (jObj.getInt("error") != 0) {
                throw new ETException(jObj.getString("errormsg"));
            }
            url = jObj.getJSONArray("datas").getJSONObject(0).getString("url");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return url;
    }
	
	/**
	 * Fetches url with the shared HttpClient; any status other than 200 leaves files and
	 * preferences untouched. On success it saves the bytes as spread.spex, records that path,
	 * turns auto-play on, and removes spread.wav from the same directory. If saving fails,
	 * saveFile deletes the file, so getSpreadAudio still returns "" despite the stored path.
	 */
	private static void downloadSpreadAudio(String url) {
		
		ETLog.d(TAG, "downloadSpreadAudio:req:"+url);
		
		HttpClient httpClient = HttpConnection.getHttpClient();
		try {
			HttpGet request = new HttpGet(url);

			HttpResponse httpResponse = httpClient.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());
				UtilData.cacheAudio("spread.spex", bytes);
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TaxiApp.self);
				sp.edit().putString("spread_audio_path", Util.storePath + "spread.spex").commit();
				makeSpreadAudioAuto(true);
				
				new File(Util.storePath + "spread.wav").delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ETLog.d(TAG, "downloadSpreadAudio:res:ok:"+url);
	}
}
