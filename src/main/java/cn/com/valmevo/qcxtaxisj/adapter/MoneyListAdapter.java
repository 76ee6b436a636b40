/*
 * Shows weekly income rows with the week range, total amount and order count. When carType is not
 * 1, each row also shows either a withdraw button or the withdrawal state. Each MoneyItemBean's
 * money helper receives the context and the row's frame views on every bind. itemClick lets one
 * helper react while the others are cleared. Tapping withdraw opens TiXianActivity with that
 * week's id and amount.
 */
package cn.com.valmevo.qcxtaxisj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.TiXianActivity;
import cn.com.valmevo.qcxtaxisj.bean.MoneyItemBean;
import cn.com.valmevo.qcxtaxisj.util.Util;

import com.xc.lib.layout.ViewHolder;

public class MoneyListAdapter extends MyBaseAdapter<MoneyItemBean>{

	public MoneyListAdapter(Context context) {
		super(context);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater(R.layout.mymoney_list_item);
		}
		
		TextView timelable=ViewHolder.getView(convertView, R.id.timelable);
		TextView moneynumber=ViewHolder.getView(convertView, R.id.moneynumber);
		TextView ordernumber=ViewHolder.getView(convertView, R.id.ordernumber);
		TextView ordertixian=ViewHolder.getView(convertView, R.id.ordertixian);
		TextView orderstate=ViewHolder.getView(convertView, R.id.orderstate);
		
		MoneyItemBean item=getItem(position);
		item.getMoney().setContext(context);
		// Rebinds the helper to this convertView's views each time, because a recycled view may
		// have shown another week.
		item.getMoney().setFram(ViewHolder.getView(convertView, R.id.zhoulayout), ViewHolder.getView(convertView, R.id.sanjiaoxing));
		timelable.setText(item.getMoney().getWeekInfo(item.getStartTime(), item.getEndTime(), item.getWeekNumber()).getWeekInfo());
		// orderMoney is divided by 100 before formatting with "#.##", so 1234 shows as "¥12.34".
		moneynumber.setText("¥"+Util.getDecimal("#.##", false, item.getOrderMoney()/100.0));
		ordernumber.setText("订单总数:"+item.getOrderNumber()+"单");
		if(TaxiState.Driver.carType!=1){
			// Withdraw appears for t_id 0 or 2 and is disabled when the amount is zero or less.
			// Other ids show their state text instead.
			if(item.getT_id()==0 || item.getT_id()==2){
				ordertixian.setVisibility(View.VISIBLE);
				if(item.getOrderMoney()<=0){
					ordertixian.setEnabled(false);
				}else{
					ordertixian.setEnabled(true);
				}
				orderstate.setVisibility(View.GONE);
				ordertixian.setOnClickListener(new MyIndexClick(position));
			}else{
				ordertixian.setVisibility(View.GONE);
				orderstate.setText(getStateByInt(item.getT_id()));
				orderstate.setVisibility(View.VISIBLE);
				// Removes the listener so a recycled button keeps no click handler from another
				// row.
				ordertixian.setOnClickListener(null);
			}
		}else{
			ordertixian.setVisibility(View.GONE);
			orderstate.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Maps 1, 3, 4 and 5 to state texts, and any other id, including 0 and 2, gives an empty
	 * string.
	 */
	private String getStateByInt(int state){
		String _state="";
		switch (state) {
		case 1:
			_state="待审核";
			break;
		case 3:
			_state="已通过";
			break;
		case 4:
			_state="已支付";
			break;
		case 5:
			_state="已到账";
			break;

		default:
			break;
		}
		return _state;
	}
	
	/**
	 * Clears every item's helper except the chosen one, then calls onClick on the chosen helper.
	 */
	public void itemClick(int position){
		int len=getCount();
		for (int i = 0; i < len; i++) {
			if(i!=position) getItem(i).getMoney().clear();
		}
		getItem(position).getMoney().onClick();
	}
	
	/**
	 * The position is captured at bind time and the item is read at click time, so the extras come
	 * from whatever item is at that index when tapped.
	 */
	private class MyIndexClick implements View.OnClickListener {

		private int index;

		public MyIndexClick(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,TiXianActivity.class);
			MoneyItemBean item=getItem(index);
			intent.putExtra("id", item.getId());
			intent.putExtra("moneyNumber", item.getOrderMoney());
			MoneyListAdapter.this.context.startActivity(intent);
		}

	}

}
