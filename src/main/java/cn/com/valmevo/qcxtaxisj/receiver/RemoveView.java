/*
 * When run, removes one order from the shared TaxiApp.newOrderList, drops its queued voice and
 * lowers OrdersDialogActivity.count. It then finishes the orders dialog activity once the list is
 * empty.
 */
package cn.com.valmevo.qcxtaxisj.receiver;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.dialog.activity.OrdersDialogActivity;
import cn.com.valmevo.qcxtaxisj.util.BookVoiceEngin;

public class RemoveView implements Runnable{
	private BookBean book;
	public RemoveView(BookBean book){
		this.book = book;
	}
	@Override
	public void run() {
		try {
			BookBean bean = null;
			// Lookup and removal share the list's lock so no other thread can shift indexes
			// between them; indexOf matches with equals, and -1 removes nothing.
			synchronized (TaxiApp.newOrderList) {
				int index = TaxiApp.newOrderList.indexOf(this.book);
				if(index>0||index == 0)
					bean = TaxiApp.newOrderList.remove(index);
			}
			if(bean!=null) {
				BookVoiceEngin.getInstance().removeVoice(this.book);
				OrdersDialogActivity.count--;
			}
			// Runs even when the order was not found, so an already-empty list still closes the
			// dialog activity.
			if(TaxiApp.newOrderList.size() <= 0&&OrdersDialogActivity.context!=null)
				OrdersDialogActivity.context.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
