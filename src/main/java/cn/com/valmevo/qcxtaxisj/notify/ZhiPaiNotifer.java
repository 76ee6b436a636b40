/*
 * Handles a booking-assignment push. The message is acknowledged first, before the body is
 * examined. If a pending booking already has the incoming ployType, nothing more is done.
 * Otherwise the new ployType is written to both the in-memory and the persisted booking. The event
 * is forwarded to the scheduling channel when ployType is 1, and the updated booking is published
 * for the UI.
 */
package cn.com.valmevo.qcxtaxisj.notify;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.Const;
import cn.com.valmevo.qcxtaxisj.common.ReceiveMsgBean;
import cn.com.valmevo.qcxtaxisj.common.SendMsgBean;
import cn.com.valmevo.qcxtaxisj.common.UdpMessageHandleListener;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.util.ETLog;

import org.json.JSONObject;

/**
 * 指派通知：回执后更新本地订单的ployType并分发
 */
public class ZhiPaiNotifer extends UdpMessageHandleListener {

    private final String TAG = "ZhiPaiNotifer";
    private boolean ispi = false;
    MainService ctx;

    public ZhiPaiNotifer(MainService ctx) {
        this.ctx = ctx;
    }

    @Override
    public void handle(ReceiveMsgBean msg) {
        try {
            byte[] buf = msg.getBody();
            String json = new String(buf, "UTF-8");
            JSONObject jobj = new JSONObject(json);
            JSONObject replyData = new JSONObject();
            // The acknowledgement carries the message's "id", or -1 when it is absent. It is sent
            // even if later steps fail or the event turns out to be a duplicate.
            replyData.put("id", jobj.optLong("id", -1));
            MainService.udpChannelService.sendMessage(new SendMsgBean(
                    Const.UDP_NOTIFY_ECHO, replyData.toString().getBytes("utf-8")));
            ETLog.d(TAG, "handle:" + jobj);
            BookBean newStateBean = null;
            long bookId = jobj.getLong("bookId");
            BookBean old = TaxiApp.bds.getPendingBookById(bookId);
            // Duplicate suppression only applies when the booking is already pending and the
            // message carries a ployType. A message without a ployType is always processed.
            if (old != null && jobj.has("ployType")) {
                int ployType = jobj.getInt("ployType");
                if (old.getPloyType() == ployType) {
                    return;
                }
            }
            newStateBean = updateLocalState(jobj);
            dispatchNotify(jobj);
            EventBus.getInstance().notifyObservers("book_state_change_UI",
                    newStateBean);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ployType 1 is forwarded to "book_state_change_SCHEDULING_LOGIC". Other values, or a
     * missing ployType, produce no dispatch.
     */
    private void dispatchNotify(JSONObject jobj) throws Exception {
        if (jobj.has("ployType")) {
            int ployType = jobj.getInt("ployType");
            jobj.getLong("bookId");
            switch (ployType) {
                case 1: // 调度订单
                    EventBus.getInstance().notifyObservers(
                            "book_state_change_SCHEDULING_LOGIC", jobj);
                    break;
            }
        }
    }

    /**
     * A missing ployType resets the booking to 0. The cached object is updated in place, and the
     * stored row is loaded, changed and written back. The cached instance is returned when
     * present, otherwise the loaded one. If neither exists, null is returned and then published.
     */
    private BookBean updateLocalState(JSONObject jobj) throws Exception {
        BookData bds = TaxiApp.bds;
        long bookId = jobj.getLong("bookId");
        int ployType = 0;
        if (jobj.has("ployType")) {
            ployType = jobj.getInt("ployType");
        }
        BookBean cacheBean = bds.getById(bookId);
        if (cacheBean != null) {
            cacheBean.setPloyType(ployType);
        }
        BookBean persistenceBean = bds.load(bookId);
        if (persistenceBean != null) {
            persistenceBean.setPloyType(ployType);
            bds.update(persistenceBean);
        }
        return cacheBean != null ? cacheBean : persistenceBean;
    }
}
