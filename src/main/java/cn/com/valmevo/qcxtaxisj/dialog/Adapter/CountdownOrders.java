/*
 * Counts down a booking's reply window on a button: each run shows the remaining seconds, lowers
 * the book's stored timeout and reposts itself one second later on the handler; at zero it clears
 * the text, restores the background and zeroes the timeout.
 */
package cn.com.valmevo.qcxtaxisj.dialog.Adapter;

import android.os.Handler;
import android.widget.Button;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;

public class CountdownOrders implements Runnable {
	private Button button;
	private BookBean book;
	private int count ;
	private Handler handler;
	public CountdownOrders(Button button,BookBean book,Handler handler) {
		this.button  = button;
		this.book = book;
		this.handler  = handler;
		// Whole seconds are kept, so a timeout of 15500 ms shows as 15.
		count = (int) (book.getReplyTimeout()/1000);
	}
	@Override
	public void run() {
		if(count>0){
			button.setBackgroundResource(R.mipmap.list_item_number_icon_sel);
			button.setText(count+"");
			count--;
			book.setReplyTimeout(count*1000);
			handler.postDelayed(this, 1000);
		}else{
			handler.removeCallbacks(this);
			book.setCount(2);
			button.setText("");
			book.setReplyTimeout(0);
			button.setBackgroundResource(R.drawable.list_item_btn_meet);
		}
	}
}
