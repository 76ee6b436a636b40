/*
 * Re-publishes a booking-state event for the UI. It reads "bookId" from the JSON event, looks the
 * booking up in TaxiApp.bds, and posts the result on "book_state_change_UI". Whatever getById
 * returns, null included, is passed on. A missing "bookId" throws and is only printed.
 */
package cn.com.valmevo.qcxtaxisj.notify;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.util.ETLog;

import org.json.JSONObject;

public class YishangcheLogicObserver implements EventObserver {
    final String TAG = "yscLogicObserver";

    public YishangcheLogicObserver() {
    }

    @Override
    public void update(Object data) {
        try {
            BookData bds = TaxiApp.bds;
            JSONObject jobj = (JSONObject) data;
            ETLog.d(TAG, "handle:" + jobj);
            long bookId = jobj.getLong("bookId");
            BookBean book = bds.getById(bookId);
            EventBus.getInstance().notifyObservers("book_state_change_UI", book);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
