/*
 * Handles a booking alarm broadcast by finding the booking it names and opening BookAlarmActivity
 * for it. The booking id is read as JSON from the intent's data string. TaxiApp.handledList in
 * memory is searched first. Only on a miss is the booking fetched from the server, off the main
 * thread, using the saved token.
 */
package cn.com.valmevo.qcxtaxisj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.valmevo.qcxtaxisj.BookAlarmActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class BookAlarmReceiver extends BroadcastReceiver {

	private final String TAG = "BookAlarmReceiver";
	private SessionAdapter session;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		try {
			session = new SessionAdapter(context);
			// A missing data string or bookId throws, is caught below, and nothing is shown.
			final Long bookId = new JSONObject(intent.getDataString())
			.getLong("bookId");
			final String token = session.get("_token");
			BookBean notifyBook = null;
			Log.d(TAG, "onReceive_book:"+bookId);
			for (BookBean book : TaxiApp.handledList) {
				if (book.getId().equals(bookId)) {
					notifyBook = book;
					break;
				}
			}
			
			if (notifyBook == null) {
				// 本地没有时从服务器获取订单信息
				AsyncUtil.goAsync(new Callable<BookBean>() {
					public BookBean call() throws Exception {
						return BookData.getBookInfoRemote(bookId, token);
					}
				}, new LoadCallback<BookBean>() {
					public void handle(BookBean param) {
						// A null result is dropped and no alarm is shown.
						if (param != null) {
							notifyUI(param);
						}
					}
				});
			} else {
				notifyUI(notifyBook);
			}
 		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private void notifyUI( BookBean notifyBook) {
		if (canNotify(notifyBook)) {
			Intent intent = new Intent(TaxiApp.getInstance(),
					BookAlarmActivity.class);
			// The start comes from the application context, not an activity, so NEW_TASK is
			// required.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("book", notifyBook);
			TaxiApp.getInstance().startActivity(intent);
		}
	}
	
	private boolean canNotify(final BookBean book) {
		// Only bookings in state 5 or 6 open the alarm screen; others are ignored.
		return book.getBookState() == 5 || book.getBookState() == 6;
	}
}
