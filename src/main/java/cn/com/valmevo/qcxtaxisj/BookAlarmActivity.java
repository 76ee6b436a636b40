/*
 * Raises an order alert. It calls the base screen and keyguard helpers, plays the booking sound
 * and shows a confirm dialog for the BookBean passed as the "book" extra. Closing the dialog by
 * any path finishes the activity. An exception during setup finishes it at once.
 */
package cn.com.valmevo.qcxtaxisj;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.Callback;
import cn.com.valmevo.qcxtaxisj.common.Window;
import cn.com.valmevo.qcxtaxisj.order.activity.NewOrderDetail;
import cn.com.valmevo.qcxtaxisj.util.BookUtil;

import java.util.Date;

public class BookAlarmActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			holdScreen();
			holdKeyguard();
			showNotify();
			TaxiApp.voice.mp3Player(R.raw.book_notice);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	private void showNotify() {
		final BookBean book = (BookBean) getIntent().getSerializableExtra("book");
		String msg = "";
		// Before the use time, the message warns of a timeout. After it, a reminder is shown only
		// if flags 17 and 18 are both unset; otherwise the message stays empty.
		if (new Date().getTime() < book.getUseTime().getTime()) {
			msg = "请注意，您有一个订单半小时后超时！";
		} else {
			if (!BookUtil.getActionFlag(book.getBookFlags(), 17)
					&& !BookUtil.getActionFlag(book.getBookFlags(), 18)) {
				msg = "请留意，您有订单需要处理！";
			}
		}
		Dialog d = Window.confirm(self, msg, "去看看", "知道了", new Callback<Object>() {

			@Override
			public void handle(Object param) {
				// The 去看看 button opens the order detail with the same book; the dismissal that
				// follows still finishes this activity.
				Intent intent = new Intent(self, NewOrderDetail.class);
				intent.putExtra("order", book);
				startActivity(intent);
			}
		}, null);
		d.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		d.show();
	}

}
