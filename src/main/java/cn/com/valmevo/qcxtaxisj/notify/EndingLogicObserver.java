/*
 * Handles a book-ending event for a book held in the in-memory BookData cache. It computes new
 * flags with one extra bit OR-ed in. Unless BookUtil reports that the taxi already ended or that a
 * passenger end reason is set, it asks BookData to confirm the finish by taxi. When that result is
 * ok, it shows a toast, copies the returned state and flags into the cached bean and posts
 * "book_state_change_UI".
 */
package cn.com.valmevo.qcxtaxisj.notify;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.util.BookUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;

import org.json.JSONObject;

public class EndingLogicObserver implements EventObserver {
    final String TAG = "EndingLogicObserver";

    @Override
    public void update(Object data) {
        try {
            BookData bds = TaxiApp.bds;
            JSONObject jobj = (JSONObject) data;
            ETLog.d(TAG, "handle:" + jobj);
            long bookId = jobj.getLong("bookId");
            // Only the cached bean is used; a book that is only in storage is just logged.
            final BookBean book = bds.getById(bookId);
            if (book != null) {
                // If getBookFlags returns null, the unboxing in the OR throws and the outer catch
                // swallows it.
                Long bookFlags = book.getBookFlags();
                if (passengerEndReasonTaxi(book)) { // 不打卡
                    // Example: flags 0x3 become 0x23 on this branch and 0x83 on the other.
                    bookFlags = bookFlags | 0x20L;
                } else {
                    bookFlags = bookFlags | 0x80L;
                }
                //判断是否确认过
                if (!taxiHasEnd(book) && !passengerEndReasonPersenal(book) && !passengerEndReasonTaxi(book)) {
                    bds.finishBookComfirmByTaxi(book.getId(), bookFlags, new LoadCallback<Result<Object[]>>() {
                        @Override
                        public void handle(Result<Object[]> param) {
                            // A result that is not ok is ignored without any message.
                            if (param.ok()) {
                                ToastUtil.show(TaxiApp.self, "确认成功");

                                Object[] data = param.getData();
                                // data[0] must be an Integer state and data[1] a Long flags value,
                                // or the cast throws inside the callback.
                                book.setBookState((Integer) data[0]);
                                book.setBookFlags((Long) data[1]);
                                
                                EventBus.getInstance().notifyObservers("book_state_change_UI", book);
                            }
                        }

                    });
                }
            } else {
                ETLog.d(TAG, "handle:book=null");

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    
    private boolean taxiHasEnd(BookBean book) {
        return BookUtil.getActionFlag(book.getBookFlags(), 17) || BookUtil.getActionFlag(book.getBookFlags(), 18);
    }

    private boolean passengerEndReasonPersenal(BookBean book) {
        return BookUtil.getActionFlag(book.getBookFlags(), 10);
    }

    private boolean passengerEndReasonTaxi(BookBean book) {
        return BookUtil.getActionFlag(book.getBookFlags(), 9);
    }

}
