/*
 * Shows orders in a RecyclerView as one card per BookBean, with use time, order type, state and
 * both addresses. setList replaces the backing list, append extends it, and both refresh every
 * row. Every row uses ChildHolder. At bind time a row's position is stored as its view tag. The
 * shared click handler reads it and reports it, with the whole list, to MyOrderAdapterListener.
 * The view-type constants only decide full-width spanning in grid and staggered layouts.
 */
package cn.com.valmevo.qcxtaxisj.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.order.Adapter.OrderListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	private static final String TAG = MyOrderAdapter.class.getSimpleName();
	private Context context;
	public List<BookBean> chartServicTotal;
	private final int mType;
	private static final int TYPE_VIEWPAGER = 0;
	private static final int TYPE_GROUP = 1;
	private static final int TYPE_CHILD = 2;
	/**
	 * Must be set through setmListener before any row is tapped, since onClick calls it with no
	 * null check.
	 */
	public MyOrderAdapterListener mListener;
	

	public void  setmListener(MyOrderAdapterListener mListener){
		this.mListener=mListener;
	}
	
	public List<BookBean> getChartServicTotal() {
		return chartServicTotal;
	}

	/**
	 * Replaces the list without notifying the RecyclerView, and getItemCount treats null as empty.
	 */
	public void setChartServicTotal(List<BookBean> chartServicTotal) {
		this.chartServicTotal = chartServicTotal;
	}

	public MyOrderAdapter(int type, Context context) {
		mType = type;
		this.context=context;
		this.chartServicTotal=new ArrayList<BookBean>();
	}
	/**
	 * Empties the current list in place before appending, and mList must not be null.
	 */
	public  void setList(List<BookBean> mList){
		chartServicTotal.clear();
		append(mList);
	}
	/**
	 * notifyDataSetChanged redraws every row, not only the added range.
	 */
	public void append(List<BookBean> mList){
			for(BookBean order:mList){
				chartServicTotal.add(order);
			}
		notifyDataSetChanged();
	}
	@Override
	public int getItemCount() {
		return chartServicTotal!=null? chartServicTotal.size() : 0;
	} 

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		// Only a GridLayoutManager gets a span lookup, and other managers are not changed here.
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			 final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					// Full-span types take the whole span count and others take one cell. Unless
					// getItemViewType is overridden, RecyclerView returns 0 for every position,
					// which equals TYPE_VIEWPAGER, so each row fills a full line.
					return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
				}
			});
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		// Staggered grids have no span lookup, so full spanning is set on each view as it
		// attaches.
		int position = holder.getLayoutPosition();
		int type = getItemViewType(position);
		if (isFullSpanType(type)) {
			ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
			if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
				((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
			}
		}
	}

	private boolean isFullSpanType(int type) {
		return type == TYPE_VIEWPAGER || type == TYPE_GROUP ;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = inflate(viewGroup, R.layout.order_list_item);
        itemView.setOnClickListener(this);
		return new ChildHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The tag is rewritten on every bind, so after notifyDataSetChanged it matches the row's
        // current index.
        viewHolder.itemView.setTag(i);
        onBindChildHolder((ChildHolder) viewHolder, i);
 	}

	private void onBindChildHolder(ChildHolder holder,  int position) {
		BookBean order=chartServicTotal.get(position);
		holder.time.setText(OrderListAdapter.dateFormat(order.getUseTime()));
		// Even book types first read as ordinary orders and odd ones as reservations. The switch
		// then replaces this for types 1 to 8, 12 and 22, so only other types keep it: type 10
		// stays "普通订单".
		if(isJishi(order.getBookType())){
			holder.order_type.setText("普通订单");
		}else{
			holder.order_type.setText("预约订单");
		}
		switch (order.getBookType()) {
			case 1:
				holder.order_type.setText("预约出租车");
				break;
			case 2:
				holder.order_type.setText("即时出租车");
				break;
			case 3:
				holder.order_type.setText("预约舒适车");
				break;
			case 4:
				holder.order_type.setText("即时舒适车");
				break;
			case 5:
				holder.order_type.setText("预约豪华车");
				break;
			case 6:
				holder.order_type.setText("即时豪华车");
				break;
			case 7:
				holder.order_type.setText("预约商务车");
				break;
			case 8:
				holder.order_type.setText("即时商务车");
				break;
			case 12:
				holder.order_type.setText("拼车订单");
				break;
			case 22:
				holder.order_type.setText("拼车订单");
				break;
			default:
				break;
		}

		holder.order_state.setText(OrderListAdapter.getOrderState(order));
		holder.start_address.setText(order.getStartAddress());
		holder.end_address.setText(order.getEndAddress());
	}

	/**
	 * Even values count as immediate orders: 2 does, 1 does not.
	 */
	private boolean isJishi(int type) {
		return type%2==0;
	}
	private View inflate(ViewGroup parent, int layoutRes) {
		// Passing the parent gives correct layout params, and attachToRoot is false because
		// RecyclerView adds the view itself.
		return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
	}

	@Override
	public void onClick(View v) {
		// Reads back the position stored by onBindViewHolder.
		int i=(Integer) v.getTag();
		mListener.backViewItemPosition(i,chartServicTotal);
	}
	public interface MyOrderAdapterListener{
		public void backViewItemPosition(int position,List<BookBean> mList);
	}

	/**
	 * Finds the card's views once per holder so binding only sets text.
	 */
	static class ChildHolder extends RecyclerView.ViewHolder {
		public View mView;
		public TextView order_type,start_address,end_address,time,order_state;
		public ImageView iv_image;
		public ChildHolder(View itemView) {
			super(itemView);
			mView=itemView;
			time=(TextView)itemView.findViewById(R.id.time);
			order_type=(TextView)itemView.findViewById(R.id.order_type);
			order_state=(TextView)itemView.findViewById(R.id.order_state);
			start_address=(TextView)itemView.findViewById(R.id.start_address);
			end_address=(TextView)itemView.findViewById(R.id.end_address);
			iv_image=(ImageView)itemView.findViewById(R.id.iv_image);
		}
	}
}
