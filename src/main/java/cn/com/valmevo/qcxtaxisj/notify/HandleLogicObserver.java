/*
 * When an event reports that a book was handled, the book is removed from the pending set. This
 * happens only if the handling client id differs from this driver's id. The removed bean is posted
 * to "book_state_change_HANDLE_UI".
 */
package cn.com.valmevo.qcxtaxisj.notify;

import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.util.ETLog;

import org.json.JSONObject;

public class HandleLogicObserver implements EventObserver {
    final String TAG = "HandleLogicObserver";

    @Override
    public void update(Object data) {
        try {
            BookData bds = TaxiApp.bds;
            JSONObject jobj = (JSONObject) data;
            ETLog.d(TAG, "handle:" + jobj);
            long bookId = jobj.getLong("bookId");
            // "clientId" is required: getLong throws when it is absent, and the event is dropped
            // in the catch.
            long clientId = jobj.getLong("clientId");

            if (bds.containPending(bookId)) {
                // 非本客户端
                if (clientId != TaxiState.Driver.id) {
                    ETLog.d(TAG, "is pending book");
                    BookBean removed = bds.removePendingBookById(bookId);
                    EventBus.getInstance().notifyObservers("book_state_change_HANDLE_UI", removed);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
