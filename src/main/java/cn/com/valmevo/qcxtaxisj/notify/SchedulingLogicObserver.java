/*
 * Turns a dispatch event for a booking into a broadcast of a new pending order. Events are skipped
 * while TaxiState.state is 1, and handled only when TaxiApp.isOrder is 1 or -1. A booking already
 * pending is re-announced at once. Otherwise it is fetched on a single worker thread and retried
 * by timer until a new order arrives or the retries run out. The exeNum retry counter is shared by
 * all fetches made through one instance.
 */
package cn.com.valmevo.qcxtaxisj.notify;

import android.content.Intent;
import android.util.Log;

import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class SchedulingLogicObserver implements EventObserver {

    final String TAG = SchedulingLogicObserver.class.getSimpleName();

    ExecutorService singleThread = Executors.newSingleThreadExecutor();
    /**
     * Counts timer retries. It is reset to 0 on success or once the retry limit is hit.
     */
    private int exeNum = 0;

    @Override
    public void update(Object data) {
        try {
            JSONObject jobj = (JSONObject) data;
            Log.i(TAG, "update:jobj->" + jobj);
            if (TaxiState.state == 1) {
                Log.d(TAG, "下班不接单啦");
                return;
            }
            final long bookId = jobj.getLong("bookId");
            final long timeout = jobj.getLong("timeout");
            // Defaults to 5000 when absent. Only a freshly fetched book receives this value; an
            // already-pending one keeps its own.
            final long replyTimeout = jobj.optLong("replyTimeout", 5000L);

            int ployType = 0;
            if (jobj.has("ployType")) {
                ployType = jobj.getInt("ployType");
            }
            Log.i(TAG, "isOrder->" + TaxiApp.isOrder);
            if (TaxiApp.isOrder == 1 || TaxiApp.isOrder == -1) {
                // A pending book gets its ployType updated and is marked not new. The broadcast is
                // then sent without refetching.
                BookBean old = TaxiApp.bds.getPendingBookById(bookId);
                if (old == null) {
                    Log.e(TAG, "notifiyUI start Sleep");
                    getScheduleBook(bookId, timeout, replyTimeout, ployType);
                } else {
                    Log.d(TAG, "handle:already has this book");
                    old.setPloyType(ployType);
                    old.setNewOrder(false);
                    notifiyUI(bookId, timeout, ployType, old);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller blocks on future.get() until the worker returns, so the fetch runs off-thread
     * while this method still waits. Example: with every fetch failing, exeNum goes 0→1→2→3 across
     * three retries, each 100 ms apart. The fourth failure finds exeNum at 3, so it shows the
     * toast and resets. That makes four fetches in total.
     */
    private void getScheduleBook(final long bookId, final long timeout, final long replyTimeout, final int ployType) throws Exception {
        BookData bds = TaxiApp.bds;
        final BookData bds1 = bds;
        Future<BookBean> future = singleThread.submit(new Callable<BookBean>() {
            @Override
            public BookBean call() throws Exception {
                BookBean book = bds1.getScheduleBook(TaxiState.Driver.id, bookId);
                Log.i(TAG, "拉取订单->" + book);
                return book;
            }
        });
        BookBean book = future.get();
        // A null result, or a book not flagged as a new order, counts as a failure and is retried.
        if (book == null || !book.isNewOrder()) {
            // 未取到新订单时延迟重试，最多3次
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Each retry uses its own Timer, cancelled on its first run so its thread does
                    // not linger.
                    timer.cancel();
                    Log.i(TAG, "exeNum->" + exeNum);
                    try {
                        if (exeNum >= 3) {
                            Log.i(TAG, "获取订单失败，请稍后尝试->" + exeNum);
                            ToastUtil.show(TaxiApp.self,
                                    "获取订单失败，请稍后尝试");
                            exeNum = 0;
                            return;
                        }
                        exeNum++;
                        // This recursive call runs on the Timer thread, so any later retries and
                        // the final broadcast also run there.
                        getScheduleBook(bookId, timeout, replyTimeout, ployType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 100);

        } else {
            exeNum = 0;
            book.setReplyTimeout(replyTimeout);
            notifiyUI(book.getId(), timeout, ployType, book);
        }

    }

    /**
     * Sends the booking as a single-element "ids" array along with its timeout, ployType and the
     * book itself. Only receivers holding the book permission get it.
     */
    protected void notifiyUI(long bookId, long timeout, int ployType, BookBean book) {
        Log.i(TAG, "notifiyUI->" + TaxiApp.isOrder);

        // 发广播通知
        Intent intent = new Intent(
                "cn.com.valmevo.qcxtaxisj.book.new_pengding");
        intent.putExtra("ids", new long[]{bookId});
        intent.putExtra("timeout", timeout);
        intent.putExtra("ployType", ployType);
        intent.putExtra("order", book);
        TaxiApp.getInstance().sendBroadcast(intent,
                "cn.com.valmevo.qcxtaxisj.permission.book");
    }


}
