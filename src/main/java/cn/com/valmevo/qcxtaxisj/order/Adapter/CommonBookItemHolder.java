/*
 * Holds direct references to the child views of one order row, so the row can be refilled without
 * repeated lookups. The adapter inflates the row layout, calls init once with that view and stores
 * the holder as the view's tag. Later binds and the countdown callback in OrderListAdapter read it
 * back from the tag and write text, visibility and backgrounds into these fields.
 */
package cn.com.valmevo.qcxtaxisj.order.Adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;

public class CommonBookItemHolder {
	public TextView date;//起始时间
	public TextView distance;//预估距离
	public TextView price;//预估价格
	public View payMent;//在线支付标识
	public TextView start;//起始地点
	public TextView end;//终到地点
	public TextView units;
	public View stateView;//状态视图
	public TextView state;//状态
	public TextView punits;
	public TextView ydistance;//与乘客距离
	public TextView yunits;
	public Button btn;//应答按钮
	public TextView evaluate;//评价
	public Button voice;//语音按钮
	public View btnView;
	public View endView;
	public TextView eb;//易币

	/**
	 * Must run once per inflated row before any field is used. An id missing from the layout
	 * leaves its field null, and a cast fails if an id names a different widget type.
	 */
	public void init(View view) {
		date = (TextView) view.findViewById(R.id.list_item_date);
		distance = (TextView) view.findViewById(R.id.list_item_distance);
		price = (TextView) view.findViewById(R.id.list_item_price);
		payMent=view.findViewById(R.id.payment);
		start = (TextView) view.findViewById(R.id.list_item_start_address);
		end = (TextView) view.findViewById(R.id.list_item_end_address);
		units = (TextView) view.findViewById(R.id.list_item_distance_units);
		stateView = view.findViewById(R.id.list_item_state_view);
		state = (TextView) view.findViewById(R.id.list_item_state);
		punits = (TextView) view.findViewById(R.id.list_item_price_units);
		ydistance = (TextView) view.findViewById(R.id.list_item_your_distance);
		yunits = (TextView) view.findViewById(R.id.list_item_your_distance_units);
		btn = (Button) view.findViewById(R.id.list_item_btn);
		evaluate = (TextView) view.findViewById(R.id.evaluate_icon);
		voice = (Button) view.findViewById(R.id.list_item_vioce);
		btnView = view.findViewById(R.id.list_item_btn_view);
		endView = view.findViewById(R.id.list_item_end_view);
		eb=(TextView) view.findViewById(R.id.list_item_eb);
	}

}
