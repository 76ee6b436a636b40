/*
 * Reacts to a cancellation event carried as a JSONObject. It builds a book-cancel broadcast for
 * the book id. For a handled book it sets the evaluation; for a pending book it removes it from
 * the pending set. The broadcast is then sent with the book permission. Books in neither set
 * produce no broadcast.
 */
package cn.com.valmevo.qcxtaxisj.notify;

import android.content.Intent;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.util.ETLog;

import org.json.JSONObject;

public class CancelLogicObserver implements EventObserver {
    final String TAG = "CancelLogicObserver";

    @Override
    public void update(Object data) {
        try {
            BookData bds = TaxiApp.bds;

            // A payload that is not a JSONObject throws ClassCastException, which the catch
            // swallows.
            JSONObject jobj = (JSONObject) data;
            ETLog.d(TAG, "handle:" + jobj);
            long bookId = jobj.getLong("bookId");

            // When "evaluate" is absent, null is passed to setEvaluate for a handled book.
            Integer evaluate = null;
            if (jobj.has("evaluate")) {
                evaluate = jobj.getInt("evaluate");
            }

            Intent intent = new Intent("cn.com.valmevo.qcxtaxisj.book.cancel");
            intent.putExtra("id", bookId);
            if (bds.containHandled(bookId)) {
                ETLog.d(TAG, "is handled book");
                intent.putExtra("isHandle", true);
                intent.putExtra("isHandled", true);
                // 已经交易了
                BookBean book = bds.getHandledBookById(bookId);
                // If the handled lookup returns null, no broadcast is sent.
                if (book != null) {
                    book.setEvaluate(evaluate);
                    // 更新评价
                    TaxiApp.getInstance().sendBroadcast(intent, "cn.com.valmevo.qcxtaxisj.permission.book");
                }
            } else if (bds.containPending(bookId)) {
                ETLog.d(TAG, "is pending book");
                intent.putExtra("isHandle", false);
                intent.putExtra("isHandled", false);
                bds.removePendingBookById(bookId);
                TaxiApp.getInstance().sendBroadcast(intent, "cn.com.valmevo.qcxtaxisj.permission.book");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
