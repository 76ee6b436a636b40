/*
 * Schedules or cancels a device-waking alarm that broadcasts to BookAlarmReceiver for one booking
 * id, carrying the booking id in the intent's data.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.com.valmevo.qcxtaxisj.receiver.BookAlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class BookAlarmUtil {

	private static final String TAG = "BookAlarmUtil";
	private static final SimpleDateFormat formator = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static void set(Context ctx, boolean set, long triggerAtTime,
			long bookId) {
		try {
			Log.d(TAG, "set:" + set + ",date:"
					+ formator.format(new Date(triggerAtTime)) + ",data:"
					+ bookId);
			Intent intent = new Intent(ctx, BookAlarmReceiver.class);
			JSONObject jobj = new JSONObject();
			// The data URI is the JSON text itself, for example {"alaramId":<random
			// int>,"bookId":7}, so it carries a fresh random number on each call.
			jobj.put("alaramId", new Random().nextInt());
			jobj.put("bookId", bookId);
			intent.setData(Uri.parse(jobj.toString()));
			PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0,
					intent, 0);
			AlarmManager alarmManager = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			if (!set) {
				alarmManager.cancel(pendingIntent);
			} else {
				// RTC_WAKEUP takes triggerAtTime as wall-clock milliseconds since the epoch and
				// wakes the device when the alarm fires.
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime,
						pendingIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
