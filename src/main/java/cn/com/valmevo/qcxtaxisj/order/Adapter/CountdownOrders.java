/*
 * Runs a per-second reply countdown on a button through the given Handler. The constructor
 * converts the timeout from milliseconds to whole seconds. Each run shows the count, decrements it
 * and reposts itself, so 3500 ms shows 3, 2, 1. The fourth run clears the timeout, sets the book's
 * count to 2 and restores the answer background.
 */
package cn.com.valmevo.qcxtaxisj.order.Adapter;

import android.os.Handler;
import android.widget.Button;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;

/**
 * 应答订单倒计时
 */
public class CountdownOrders implements Runnable{
	private Button button;
	private BookBean book;
	private Handler handler;
	private int count = 0;

	public CountdownOrders(Button button,BookBean book,Handler handler){
		this.button=button;
		this.book=book;
		this.handler=handler;
		count = (int) (book.getReplyTimeout() / 1000);
	}

	@Override
	public void run() {
		if (count > 0) {
			button.setBackgroundResource(R.mipmap.list_item_number_icon_sel);
			button.setText(count + "");
			--count;
			handler.postDelayed(this, 1000);
		} else {
			handler.removeCallbacks(this);
			book.setCount(2);
			button.setText("");
			book.setReplyTimeout(0L);
			button.setBackgroundResource(R.drawable.list_item_btn_meet);
		}

	}
}
