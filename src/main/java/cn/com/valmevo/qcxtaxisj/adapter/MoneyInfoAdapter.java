/*
 * Lists passenger payments received by the driver. Each row shows a masked passenger id, the date,
 * and either the fare or a settlement state. Rows are recycled through a ViewHolder kept as the
 * view's tag, and initview fills it per position. What the price and label fields hold depends on
 * TaxiState.Driver.carType.
 */
package cn.com.valmevo.qcxtaxisj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.MyMoneyInfoActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.bean.MoneyInfoBean;

import java.util.List;

public class MoneyInfoAdapter extends BaseAdapter {

	private Context context;
	private List<MoneyInfoBean> beans;
	private int grayColor=Color.parseColor("#85827d");
    private int exColor=Color.parseColor("#fe7a4e");
    public  LayoutInflater inflater;

	public MoneyInfoAdapter(Context context,List<MoneyInfoBean> beans) {
		super();
		this.context=context;
		this.beans=beans;
	}

	@Override
	public int getCount() {
		// beans must not be null, as both the constructor and setBeans store the list as given.
		return beans.size();
	}

	@Override
	public MoneyInfoBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.moneyinfoitem, null);
			viewHolder.name=(TextView) convertView.findViewById(R.id.name);
			viewHolder.price=(TextView) convertView.findViewById(R.id.price);
			
			viewHolder.lable=(TextView) convertView.findViewById(R.id.receiverChe);
			
			// Gray is the starting price color, and initview turns it orange for exception rows
			// and gray again for other states.
			viewHolder.price.setTextColor(grayColor);
			
			viewHolder.time=(TextView) convertView.findViewById(R.id.time);
			viewHolder.tixian=(TextView) convertView.findViewById(R.id.tixian);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		initview(position, viewHolder);
		
		return convertView;
	}
	
	
	private void initview(int position,ViewHolder viewHolder){
		MoneyInfoBean bean=getItem(position);
		// Keeps the first four characters and everything from index 7 on, so "ABCDEFGHIJK" shows
		// as "ABCD****HIJK". An id shorter than seven characters makes substring throw.
		viewHolder.name.setText("来自乘客"+bean.getPassengerId().substring(0, 4)+"****"+bean.getPassengerId().substring(7));
		// The first ten characters are the date part of a "yyyy-MM-dd ..." time.
		viewHolder.time.setText(bean.getTime().subSequence(0, 10));
		// For carType 1 the fare moves into the label and the price field shows a state instead.
		if(TaxiState.Driver.carType!=1){
			viewHolder.price.setText(MyMoneyInfoActivity.getPrice(bean.getPrice()));
		}else{
			
			viewHolder.lable.setText("收到车费 "+MyMoneyInfoActivity.getPrice( bean.getPrice()));
			
			int state=bean.getState();
			if(state==3){   //异常
				viewHolder.tixian.setVisibility(View.GONE);
				
				viewHolder.price.setText("异常");
				viewHolder.price.setTextColor(exColor);
			}else{   
				viewHolder.tixian.setVisibility(View.GONE);
				// State 1 reads as not yet received, and every state other than 1 or 3 reads as
				// received.
				viewHolder.price.setText( state==1 ?"未到账":"已到账");
				viewHolder.price.setTextColor(grayColor);
			}
			
		}
		
	}
	private class MyIndexClick implements View.OnClickListener{
		private int index;

		public MyIndexClick(int index) {
			super();
			this.index = index;
		}

	        
		@Override
		public void onClick(View v) {
		}

	}

	/**
	 * Caches the row's views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		private TextView name,price,lable,time,tixian;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller must.
	 */
	public void setBeans(List<MoneyInfoBean> beans) {
		this.beans = beans;
	}
	
	
}
