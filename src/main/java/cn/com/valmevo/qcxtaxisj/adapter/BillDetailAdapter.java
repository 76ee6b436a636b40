/*
 * Shows bill entries as rows with a title, a time of day and a signed amount. A date header with
 * the day's total sits above the first row of each day. Since each row compares its date with the
 * row before it, entries of the same day must be next to each other.
 */
package cn.com.valmevo.qcxtaxisj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.MyMoneyInfoActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.BillDetaiBean;

import com.xc.lib.layout.ViewHolder;

import java.text.SimpleDateFormat;

public class BillDetailAdapter extends MyBaseAdapter<BillDetaiBean>{

	private SimpleDateFormat sdf_yyyyMMddHHmmss=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat sdf_yyyyMMdd=new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdf_HHmmss=new SimpleDateFormat("HH:mm:ss");
	
	public BillDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null) convertView=inflater(R.layout.bill_detail_item);
		bindData(getItem(position),convertView,position);
		return convertView;
	}

	private void bindData(BillDetaiBean item, View convertView, int position) {
		TextView title=ViewHolder.getView(convertView, R.id.title);
		TextView time=ViewHolder.getView(convertView, R.id.lable);
		TextView number=ViewHolder.getView(convertView, R.id.number);
		TextView top=ViewHolder.getView(convertView, R.id.topLable);
		
		setTopLine(top,position);
		
		time.setText(time(item.getTime()));
		number.setText(number(MyMoneyInfoActivity.getPrice(item.getNumber())));
		title.setText(item.getTitle());
	}
	
	/**
	 * Row 0 always shows the header, and any other row shows it only when its date differs from
	 * row position-1. The text joins that date with getDayMoney as formatted by
	 * MyMoneyInfoActivity.getPrice. If either time fails to parse, the header keeps whatever
	 * visibility and text the recycled view had.
	 */
	private void setTopLine(TextView top,int position) {
		try {
			String times=sdf_yyyyMMdd.format(sdf_yyyyMMddHHmmss.parse(getItem(position).getTime()));
			if(position==0){
				top.setVisibility(View.VISIBLE);
			}else{
				String times2=sdf_yyyyMMdd.format(sdf_yyyyMMddHHmmss.parse(getItem(position-1).getTime()));
				if(times.equals(times2)){
					top.setVisibility(View.GONE);
				}else{
					top.setVisibility(View.VISIBLE);
				}
			}
			top.setText(times+" 共计"+MyMoneyInfoActivity.getPrice(getItem(position).getDayMoney())+"元");
		} catch (Exception e) {
		}	
	}
	
	/**
	 * Adds "+" only to values that parse as a number above zero: "12.5" becomes "+12.5", while
	 * "0", "-3" and unparseable text come back unchanged.
	 */
	private String number(String number){
		try {
			Double numbers=Double.parseDouble(number);
			if(numbers>0)number="+"+number;
		} catch (Exception e) {
		}
		return number;
	}
	
	/**
	 * Keeps only the clock part, so a "yyyy-MM-dd HH:mm:ss" string becomes "HH:mm:ss", and text
	 * that does not parse is returned as received.
	 */
	private String time(String time){
		try {
			time=sdf_HHmmss.format(sdf_yyyyMMddHHmmss.parse(time));
		} catch (Exception e) {
		}
		return time;
	}

}
