/*
 * Shows a list of BookEvaluate ratings, one row per entry, with a date, the comment text and a
 * title chosen from the rating value. Rows are reused when the list passes one back. Their
 * background alternates between two drawables by position.
 */
package cn.com.valmevo.qcxtaxisj.three.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.BookEvaluate;
import cn.com.valmevo.qcxtaxisj.util.TimeTool;

import java.util.ArrayList;

/**
 * Evaluate comment and difference comment
 * 
 */
public class EvaluateAdapter extends BaseAdapter {
	
	private Context ctx;
	private ArrayList<BookEvaluate> data;
	private LayoutInflater inflater;

	public EvaluateAdapter(Context ctx, ArrayList<BookEvaluate> data){
		this.ctx = ctx;
		this.data = data;
		inflater = LayoutInflater.from(ctx);
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public BookEvaluate getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.evaluate_item, null);
		}
		TextView date = (TextView)convertView.findViewById(R.id.evaluate_date);
		TextView title = (TextView)convertView.findViewById(R.id.evaluate_title);
		TextView reason = (TextView)convertView.findViewById(R.id.evaluate_reason); 
		
		BookEvaluate bean = data.get(position);
		
		// Even positions get the single background and odd ones the twin, e.g. rows 0 and 2 share
		// one look and row 1 has the other.
		if(position % 2 == 0){
			convertView.setBackgroundResource(R.drawable.normal_list_item_single);
		}else{
			convertView.setBackgroundResource(R.drawable.normal_list_item_twin);
		}
		
		// The create date must be set, since its time is read without a null check.
		date.setText(TimeTool.getListTime(bean.getCreateDate().getTime()));
		reason.setText(bean.getContent());
		
		// Three rating values have their own title and icon. Any other value shows unknown with
		// the same icon as 150.
		switch(bean.getValue()){
		case 100:
			title.setText("满意！");
			title.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.mipmap.favorable_comment), null, null, null);
			break;
		case 150:
			title.setText("非常满意！");
			title.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.mipmap.favorable_very_comment), null, null, null);
			break;
		case 10:
			title.setText("差评！");
			title.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.mipmap.poor), null, null, null);
			break;
		default:
			title.setText("unknown");
			title.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.mipmap.favorable_very_comment), null, null, null);
			break;
		}
		
		return convertView;
	}

}
