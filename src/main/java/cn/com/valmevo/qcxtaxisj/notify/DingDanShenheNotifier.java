/*
 * Takes a UDP message whose UTF-8 JSON body holds "state". It wraps that value in a TongZhiBean
 * and posts it to "book_isstate_change_ui". No reply is sent over UDP.
 */
package cn.com.valmevo.qcxtaxisj.notify;

import android.util.Log;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.TongZhiBean;
import cn.com.valmevo.qcxtaxisj.common.ReceiveMsgBean;
import cn.com.valmevo.qcxtaxisj.common.UdpMessageHandleListener;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.service.MainService;

import org.json.JSONObject;

public class DingDanShenheNotifier extends UdpMessageHandleListener {

    private final static String TAG = DingDanShenheNotifier.class.getSimpleName();
    MainService                 ctx;

    public DingDanShenheNotifier(MainService ctx) {
        this.ctx = ctx;

    }

    @Override
    public void handle(ReceiveMsgBean msg) {
        try {

            byte[] buf = msg.getBody();
            String json = new String(buf, "UTF-8");
            JSONObject jobj = new JSONObject(json);
            JSONObject replyData = new JSONObject();
            Log.i(TAG, "DingDanShenheNotifier:replyData->"+replyData.toString());
            
            // A body without "state" yields -1, which is passed on to observers.
            replyData.put("state", jobj.optInt("state", -1));
            
            // Only the copied "state" value reaches updateLocalState, not the whole message.
            TongZhiBean newStateBean = updateLocalState(replyData);
                   
              EventBus.getInstance().notifyObservers("book_isstate_change_ui", newStateBean);
                

        } catch (Throwable e) {
            // Malformed bodies are logged and dropped, so no event is posted.
            e.printStackTrace();
        }

    }
    
    
    /**
     * The local named bookId holds the state read from "state", which is copied into the bean with
     * setTongzhiStaye.
     */
    private TongZhiBean updateLocalState(JSONObject jobj) throws Exception {
        BookData bds = TaxiApp.bds;
        int bookId = jobj.getInt("state");
        TongZhiBean bean = new TongZhiBean();
        bean.setTongzhiStaye(bookId);

        return bean;
    }



}
