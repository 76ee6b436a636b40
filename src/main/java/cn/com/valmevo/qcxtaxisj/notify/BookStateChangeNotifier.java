/*
 * Processes a UDP message that reports a book's new state. The UTF-8 JSON body is parsed and its
 * "id" is echoed back as a UDP_NOTIFY_ECHO message. If the pending copy of the book does not
 * already carry that state, the cached and stored BookBeans are updated, dispatchNotify posts a
 * state-specific EventBus topic, and "book_state_change_UI" is posted with the updated bean.
 * dispatchNotify can also play voice prompts or send a dialog-cancel broadcast. The class reads
 * shared statics: TaxiApp.bds, MainService.udpChannelService and OrdersDialogActivity.context.
 */
package cn.com.valmevo.qcxtaxisj.notify;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.valmevo.qcxtaxisj.activity.NewOrderDetailActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.Const;
import cn.com.valmevo.qcxtaxisj.common.ReceiveMsgBean;
import cn.com.valmevo.qcxtaxisj.common.SendMsgBean;
import cn.com.valmevo.qcxtaxisj.common.UdpMessageHandleListener;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.dialog.activity.OrdersDialogActivity;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.util.Util;

import org.json.JSONObject;

public class BookStateChangeNotifier extends UdpMessageHandleListener {

    private final String TAG       = BookStateChangeNotifier.class.getSimpleName();

    /**
     * Used only to send the dialog-cancel broadcasts for states 4 and 5.
     */
    private MainService  ctx;
    
    /**
     * Overwritten on each use in dispatchNotify, so these fields carry nothing from one message to
     * the next.
     */
    private Intent intent;
    private Bundle bundle;
    
    public BookStateChangeNotifier(MainService ctx){
        this.ctx = ctx;
    }

    private byte [] buf;

    @Override
    public void handle(ReceiveMsgBean msg) {
        try {

            buf = msg.getBody();
            String json = new String(buf, "UTF-8");
            Log.d(TAG, "BookStateChangeNotifier:json:" + json);
            JSONObject jobj = new JSONObject(json);
            JSONObject replyData = new JSONObject();
            // A message without "id" is echoed with -1.
            replyData.put("id", jobj.optLong("id", -1));
            // If the UDP channel is not up yet, the echo is skipped but the state change is still
            // applied.
            if (MainService.udpChannelService != null) {
                MainService.udpChannelService.sendMessage(new SendMsgBean(Const.UDP_NOTIFY_ECHO,
                    replyData.toString().getBytes("utf-8")));
            }
            // A missing "bookId" reads as 0, but a missing or non-numeric "bookState" throws, and
            // the message is then dropped in the catch.
            long bookid = jobj.optLong("bookId");
            int state = jobj.getInt("bookState");
            //判断是否已经执行过
            BookBean old = TaxiApp.bds.getPendingBookById(bookid);
            // Duplicate guard. If pending book 42 is already in state 6, a repeated state 6 does
            // nothing, while state 7 is applied. A book that is not pending (old is null) is
            // applied on every message, repeats included.
            if (old == null || old.getBookState() != state) {
            	// Local state is written before dispatching, so observers that read BookData see
            	// the new state.
            	BookBean newStateBean = updateLocalState(jobj);
            	dispatchNotify(jobj);
            	// newStateBean is null when the book is neither cached nor stored.
            	EventBus.getInstance().notifyObservers("book_state_change_UI", newStateBean);
            }
            
        } catch (Throwable e) {
            // Any failure, including bad UTF-8 or JSON, is logged and dropped, with no retry.
            e.printStackTrace();
        }

    }

    
    /**
     * 调度通知 根据状态进行通知赋值
     * 
     * @param jobj
     * @throws Exception
     */
    private void dispatchNotify(JSONObject jobj) throws Exception {
        int state = jobj.getInt("bookState");

        Log.i(TAG, "dispatchNotify:jobj->" + jobj.toString());

        // States 2 and any value outside 1 and 3–12 reach the default branch and post nothing.
        switch (state) {

            case 1:
                //叫车中
            	Log.i(TAG, "调度中");
            	EventBus.getInstance().notifyObservers("book_state_change_SCHEDULING_LOGIC", jobj);
                break;
                
            case 3:
            	//取消订单
            	Log.i(TAG, "pendingList->2"+TaxiApp.pendingList.size());
            	// The voice prompt plays only while the orders dialog activity has a context.
            	if(OrdersDialogActivity.context!=null){
    				TaxiApp.getPlayer().playVoice("乘客已取消订单");
            	}
            	EventBus.getInstance().notifyObservers("book_state_change_YXC_LOGIC", jobj);
            	break;
            	
            case 4:
            	// Unlike the prompt below it, this player call happens whether or not the dialog
            	// is open.
            	TaxiApp.getPlayer().onDestroy();
            	if(OrdersDialogActivity.context!=null){
            		// The cancel broadcast carries a "message" extra and is sent through the
            		// service context.
            		intent = new Intent("cn.com.valmevo.qcxtaxisj.dialog.cancel");
            		bundle = new Bundle();
                    bundle.putString("message","订单已取消");
                    intent.putExtras(bundle);
                    ctx.sendBroadcast(intent);
    				TaxiApp.getPlayer().playVoice("订单已取消");
            	}
            	EventBus.getInstance().notifyObservers("book_state_change_YXC_LOGIC", jobj);
            	break;
               
            case 5:
                //自己已被抢单，其他司机赢得订单
            	StringBuffer buffer1 = new StringBuffer();
            	buffer1.append("已经被其他司机抢单");
            	if(OrdersDialogActivity.context!=null){
            		// Same dialog-cancel broadcast as state 4, but with a different message text
            		// and voice prompt.
            		intent = new Intent("cn.com.valmevo.qcxtaxisj.dialog.cancel");
            		bundle = new Bundle();
                    bundle.putString("message","订单已被抢");
                    intent.putExtras(bundle);
                    ctx.sendBroadcast(intent);
    				TaxiApp.getPlayer().playVoice(buffer1.toString());
            	}
            	EventBus.getInstance().notifyObservers("book_state_change_YXC_LOGIC", jobj);
                break;

            case 6:
                //司机到达起点，给乘客显示
            	EventBus.getInstance().notifyObservers("book_state_change_YXC_LOGIC", jobj);
                break;

            case 7:
                //乘客上车，等待开始服务
            	EventBus.getInstance().notifyObservers("book_state_change_YXC_LOGIC", jobj);
                break;
                
            case 8:
                // 等待乘客结束服务
            	EventBus.getInstance().notifyObservers("book_state_change_YXC_LOGIC", jobj);
                break;

            // State 9 is the only state posted to the DEBATE topic.
            case 9:
                // 订单完成, 等待指定实际金额，实收金额
            	EventBus.getInstance().notifyObservers("book_state_change_DEBATE_LOGIC", jobj);
                break;
                
            case 10:
            	 StringBuffer buffer = new StringBuffer();
            	 buffer.append("收到乘客支付车费");
            	 // The amount is divided by 100.0 before formatting, so 1250 becomes 12.5 and is
            	 // formatted with "#.##". A value of 0 or less adds no amount.
            	 if (NewOrderDetailActivity.monery > 0) // the forecast price, when the order has one
            	 	buffer.append(Util.getDecimal("#.##", false, NewOrderDetailActivity.monery/100.0)).append("元");
            	// isplayvoice chooses between the prompt built above, which may include the
            	// amount, and the fixed prompt without it.
            	if(TaxiApp.isplayvoice){
            		TaxiApp.getPlayer().playVoice(buffer.toString());
            	}else{
            		TaxiApp.getPlayer().playVoice("收到乘客支付车费");
            	}
            	Log.i(TAG, "buffer="+buffer.toString());
            	EventBus.getInstance().notifyObservers("book_state_change_YXC_LOGIC", jobj);	
            	break;
            	
            case 11:
            	//已支付，到账
            	EventBus.getInstance().notifyObservers("book_state_change_YXC_LOGIC", jobj);	
                break;
                
            // State 12 is posted to its own topic, separate from the YXC and DEBATE topics.
            case 12:
            	//代输入金额
            	EventBus.getInstance().notifyObservers("key_book_state_change_daishurujine", jobj);	
                break;
                
                
            default:
                break;
        }

    }

    
    
    /**
     * Writes the new state and flags into both the in-memory bean (getById) and the stored bean
     * (load). Only the stored one is written back with update. A missing "bookFlags" reads as 0
     * and overwrites the flags with 0.
     */
    private BookBean updateLocalState(JSONObject jobj) throws Exception {
        BookData bds = TaxiApp.bds;
        long bookId = jobj.getLong("bookId");
        int state = jobj.getInt("bookState");
        long flag = jobj.optLong("bookFlags");

        BookBean cacheBean = bds.getById(bookId);
        if (cacheBean != null) {
            cacheBean.setBookState(state);
            cacheBean.setBookFlags(flag);
        }

        BookBean persistenceBean = bds.load(bookId);
        if (persistenceBean != null) {
            persistenceBean.setBookState(state);
            persistenceBean.setBookFlags(flag);
            bds.update(persistenceBean);
        }

        // The cached instance is preferred, so UI observers get the object held in memory. The
        // stored one is returned only when nothing is cached, and null when neither exists.
        if (cacheBean == null) cacheBean = persistenceBean;

        return cacheBean;
    }


}
