/*
 * Binds a list of BookBean orders to rows that show pickup time, order kind, state and addresses.
 * A tapped row is reported to the owning screen as a Handler message with what 0, carrying the
 * order's id, time text, addresses, type and the order itself. notifyDataSetChanged refreshes an
 * optional empty-state area, registered through setAlertView, before the list redraws. getViewCC
 * binds a richer row layout through CommonBookItemHolder with price, points, distance, voice
 * playback and an answer button whose countdown BookUtil.countDown updates through the list view.
 */
package cn.com.valmevo.qcxtaxisj.order.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;
import cn.com.valmevo.qcxtaxisj.util.BookUtil;
import cn.com.valmevo.qcxtaxisj.util.TimeTool;
import cn.com.valmevo.qcxtaxisj.util.UIUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 订单列表Adapter
 */
public class OrderListAdapter extends BaseAdapter {
	final private String TAG = "OrderListAdapter";
	/**
	 * Shared by every instance; formats as month-day hour:minute in the default time zone.
	 */
	private static SimpleDateFormat bookDate = new SimpleDateFormat("MM-dd HH:mm");
	private List<BookBean> dataList;
	/** 上下文对象 */
	private Context context;
	private Handler handler;
	/**
	 * Static, so the log fetch and cache dump in getViewCC happen at most once per process, not
	 * once per adapter.
	 */
	private static boolean getLoged=false;
	private int ployType;

	private AbsListView listView;

	private LayoutInflater inflater;

	private LinearLayout layout;
	private RelativeLayout cmlatvLayout;
	private TextView alertView;
	private ImageView imageview;

	private int[] btn_images = { R.mipmap.vioce_btn_icon_nor,
			R.mipmap.vioce_btn_icon_nor1, R.mipmap.vioce_btn_icon_nor2,
			R.mipmap.vioce_btn_icon_nor3 };

	public OrderListAdapter(Context context, List<BookBean> orderList,
			Handler handler, AbsListView listView) {
		this.context = context;
		dataList = orderList;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		this.listView = listView;
	}

	/**
	 * Keeps no list view, and the index argument is not stored.
	 */
	public OrderListAdapter(Context context, List<BookBean> orderList,
			Handler handler, String index) {
		this.context = context;
		dataList = orderList;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Until this is called alertView is null and notifyAlert does nothing.
	 */
	public void setAlertView(LinearLayout layout,RelativeLayout cmlatvLayout,ImageView imageview,TextView alertView){
		this.layout=layout;
		this.cmlatvLayout=cmlatvLayout;
		this.imageview=imageview;
		this.alertView=alertView;
	}
	/**
	 * Only swaps the list reference; the caller still calls notifyDataSetChanged to redraw.
	 */
	public void onRefreshData(List<BookBean> orderList) {
		dataList = orderList;
		
	}
	
	/**
	 *提示设置
	 */
	@Override
	public void notifyDataSetChanged(){
		// The alert area is updated before the base class tells the list to redraw.
		notifyAlert();
		super.notifyDataSetChanged();
	}
	
	/**
	 * When the driver state is 2, or the list is null or empty, this hides layout and shows
	 * cmlatvLayout with an empty, disabled alert text. Otherwise both visibilities are left as
	 * they were.
	 */
	public void notifyAlert(){
		if(alertView!=null){
			if(TaxiState.Driver.state==2){
				layout.setVisibility(View.GONE);
				cmlatvLayout.setVisibility(View.VISIBLE);
				alertView.setText("");
				alertView.setEnabled(false);
			}else{
				if(dataList==null||dataList.size()==0){
					layout.setVisibility(View.GONE);
					cmlatvLayout.setVisibility(View.VISIBLE);
					alertView.setText("");
					alertView.setEnabled(false);
				}
			}
		}
		
	}

	public void onRefreshData(List<BookBean> orderList, String index) {
		dataList = orderList;
	}
	
	public void setPloyType(int ployType){
		this.ployType=ployType;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
			return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
			return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setData(position, convertView, parent);

	}

	public static class ViewHolder {
		public TextView time;
		public TextView order_type;
		public TextView order_state;
		public TextView end_address;
		public TextView start_address;
		public TextView contentMsg;
		public TextView order_cancel;
		public TextView btn_jiedan;
		public ImageView iv_image;
	}

	/**
	 * Recycles the row through the ViewHolder tag and fills it from dataList at position. A fresh
	 * click listener is installed on each bind, so the listener always refers to the order now
	 * shown.
	 */
	private View setData(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final BookBean order;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.order_list_item, null);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.order_type = (TextView) convertView
						.findViewById(R.id.order_type);
				holder.order_state = (TextView) convertView
						.findViewById(R.id.order_state);
				holder.start_address = (TextView) convertView
						.findViewById(R.id.start_address);
				holder.end_address = (TextView) convertView
						.findViewById(R.id.end_address);
				holder.iv_image=(ImageView)convertView.findViewById(R.id.iv_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			order = dataList.get(position);
			// 设置上车时间
			holder.time.setText(dateFormat(order.getUseTime()));
			//判断单子类型
			if(OrderListAdapter.isJishi(order.getBookType())&&order.getBookType()<10){
				// Even types below 10 are instant orders, 12 and 22 are carpool, and everything
				// else is a reservation. Type 4 gives instant; 12 is even but not below 10, so it
				// falls to carpool; 3 or 14 give reservation.
				holder.order_type.setText("即时订单");
				holder.end_address.setText(order.getEndAddress());
			}
			else if(order.getBookType()==22||order.getBookType()==12){
				holder.order_type.setText("拼车订单");
				holder.end_address.setText(order.getEndAddress());
			}
			else{
				holder.order_type.setText("预约订单");
				holder.end_address.setText(order.getEndAddress());
			}
			// ployType 1 shows the marker image. Any other value hides it, which also clears a
			// marker left by a recycled row.
			if(order.getPloyType()==1){
				holder.iv_image.setVisibility(View.VISIBLE);
			}else{
				holder.iv_image.setVisibility(View.GONE);
			}
			holder.order_state.setText(getOrderState(order));
			holder.start_address.setText(order.getStartAddress());
			holder.end_address.setText(order.getEndAddress());
			// Captured once, so the message carries the formatted time exactly as shown in the
			// row.
			final String time_ = holder.time.getText().toString();
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					message.what = 0;
					bundle.putLong("orderId", order.getId());
					bundle.putString("orderTime", time_);
					bundle.putString("orderStart", order.getStartAddress());
					bundle.putString("orderEnd", order.getEndAddress());
					bundle.putString("orderEnd", order.getEndAddress());
					bundle.putInt("bookType", order.getBookType());
					// The whole order travels with the message, so BookBean must stay
					// Serializable.
					bundle.putSerializable("order", order);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			});
			return convertView;

	}
	/**
	 * 判断订单类型
	 * @param type
	 * @return
	 */
	public static boolean isJishi(int type){
		// Only parity is checked: 4 and 12 return true and 3 returns false; negative even numbers
		// also return true.
		if(type%2==0)
			return true;
		else
			return false;
	}
	/**
	 * 订单抢单倒计时
	 * 
	 * @param book
	 */
	private void countDown(final BookBean book) {
		
		// On each tick the row for this book is looked up in listView. A row scrolled off screen
		// is skipped with a log line. Once the timeout reaches zero or below, the answer button is
		// re-enabled with its normal background. The row's tag must be a CommonBookItemHolder, as
		// getViewCC sets it.
		BookUtil.countDown(book, new BookUtil.CountDownListener() {
			@Override
			public void onDown(BookBean book) {
				View view = UIUtil.getIndexView(listView, dataList.indexOf(book));
				if(view!=null){
					CommonBookItemHolder holder=(CommonBookItemHolder)view.getTag();
					if (book.getReplyTimeout() > 0) {
						holder.btn.setEnabled(false);
						holder.btn.setText(book.getReplyTimeout() / 1000 + "");
						holder.btn.setBackgroundResource(R.mipmap.list_item_number_icon_sel);
					} else {
						holder.btn.setEnabled(true);
						holder.btn.setText("");
						holder.btn.setBackgroundResource(R.drawable.list_item_btn_meet);
					}
				}else{
					Log.d(TAG,"countDown:onDown:找不到view,可能是当前bean已经不在界面显示");
				}
				
			}
		});
	}
	/**
	 * Maps book states 1 to 11 to display text; any other value yields an empty string.
	 */
	public static String getOrderState(BookBean order){
		String result="";
		switch(order.getBookState()){
		case 1:result="调度中";break;
		case 2:result="锁定订单";break;
		case 3:result="调度失败";break;
		case 4:result="取消";break;
		case 5:result="已接单";break;
		case 6:result="已上车";break;
		case 7:result="已下车";break;
		case 8:result="订单执行失败";break;
		case 9:result="投诉仲裁";break;
		case 10:result="已支付";break;
		case 11:result="已评价";break;
		}
		return result;
	}

	/**
	 * 订单状态等信息设置
	 */
	private void getViewCC(int position, View convertView, ViewGroup parent) {
		// Binds one row of the richer listitem layout, reusing a CommonBookItemHolder from the
		// view tag, and sets text, visibility and listeners for each part the row shows.
		CommonBookItemHolder holder = null;
		final BookBean order;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem, null);
				holder = new CommonBookItemHolder();
				holder.init(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CommonBookItemHolder) convertView.getTag();
			}

			order = dataList.get(position);
			long time = order.getUseTime().getTime()
					- System.currentTimeMillis();
			String carDate = BookUtil.getBookDate(order);
			// A ride more than ten minutes (600000 ms) ahead with type 3 or higher gets a labelled
			// date: 3 to 5 reservation, 6 designated driver, 7 airport. For example, type 6 due in
			// 15 minutes shows the driver label plus the date. Types 8 and up keep whatever text
			// the recycled row had, and a ride ten minutes or less away shows the immediate label.
			if (time > 10 * 60 * 1000 && order.getBookType() >= 3) {
				if (order.getBookType() < 6) {
					holder.date.setText("预约 " + carDate);
				} else if (order.getBookType() < 7) {
					holder.date.setText("代驾 " + carDate);
				} else if (order.getBookType() < 8) {
					holder.date.setText("机场 " + carDate);
				}
			} else {
				holder.date.setText("马上用车");
			}

			String dis = order.getForecastDistance();
			holder.distance.setText(dis);
			// The unit text is only ever set, never cleared, so an unknown distance on a recycled
			// row can still show the unit.
			if (!"未知".equals(dis)) {
				holder.units.setText("公里");
			}
			// Distance from the driver's current position held in TaxiApp to the pickup point; the
			// pickup coordinates are truncated to int before the call.
			int yDistance = (int) Util.getDistance(TaxiApp.getInstance()
					.lng, TaxiApp.getInstance().lat, order
					.getStartLongitude().intValue(), order.getStartLatitude()
					.intValue());
			String ydis = Util.getDistance(yDistance);
			holder.ydistance.setText(ydis);
			if (!"未知".equals(ydis)) {
				holder.yunits.setText("公里");
			}
			// A price of -1 means metered in both modes and hides the price unit. Mode 0 prefixes
			// a plus sign and toggles the online payment mark, mode 1 shows the price as is, and
			// any other mode leaves the price fields unchanged.
			switch (order.getPriceMode()) {
			case 0:
				if(order.getPrice().equals(-1)){
					//扣表
					holder.price.setText("扣表");
					holder.punits.setVisibility(View.GONE);
				}else{
					if("true".equals(order.getOnlinePayment())){
						holder.payMent.setVisibility(View.VISIBLE);
					}else{
						holder.payMent.setVisibility(View.GONE);
					}
					//进行加钱
					holder.price.setText("+"+order.getPrice());
				}
				
				break;
			case 1:
				if(order.getPrice().equals(-1)){
					//扣表
					holder.price.setText("扣表");
					holder.punits.setVisibility(View.GONE);
				}else{
					holder.price.setText(""+order.getPrice());
				}
				
				break;
			}
			//易币
			Integer points=order.getPoints();
			// Null points show +0. Zero and positive values get a plus sign, while a negative
			// value such as -3 shows as -3 with its own sign.
			if(points!=null){
				if(points>=0){
					holder.eb.setText("+"+order.getPoints()+"枚");
				}else{
					holder.eb.setText(order.getPoints()+"枚");
				}
			}else{
				holder.eb.setText("+0枚");
			}
			holder.start.setText(order.getStartAddress());
			// The end row is hidden when the end address is empty or null.
			if (!"".equals(order.getEndAddress())&&order.getEndAddress()!=null) {
				holder.end.setText(order.getEndAddress());
				holder.endView.setVisibility(View.VISIBLE);
			} else {
				holder.endView.setVisibility(View.GONE);
			}
			final Long orderId = order.getId();
			BookUtil.setEvalueateText(context, order.getEvaluate(),holder.evaluate);
			final CommonBookItemHolder holder1=holder;
			holder.voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					handler.postDelayed(
							new OrderListButtonBackgroundCutover(holder1.voice), 200);
					// Both branches play the same text from BookUtil.createTTSNEW. Only when an
					// audio name and its file are present does playback run on a separate thread.
					if (!"".equals(order.getAudioName())&&!"".equals(UtilData.getFile(order.getAudioName()))&&order.getAudioName()!=null&&UtilData.getFile(order.getAudioName())!=null) {
						new Thread() {
							public void run() {
								TaxiApp.getPlayer().playVoice(BookUtil.createTTSNEW(order));
							}
						}.start();
					} else {
						TaxiApp.getPlayer().playVoice(BookUtil.createTTSNEW(order));
					}
				}
			});
			holder.stateView.setVisibility(View.GONE);
			holder.btnView.setVisibility(View.VISIBLE);
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored while a reply countdown is running; the message goes out
					// only once the timeout is zero or below.
					if (order.getReplyTimeout() <= 0) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						message.what = 0;
						bundle.putLong("orderId", orderId);
						bundle.putString("orderTime", holder1.date
								.getText().toString());
						bundle.putString("orderStart", order.getStartAddress());
						bundle.putString("orderEnd", order.getEndAddress());
						bundle.putString("orderEnd", order.getEndAddress());
						bundle.putInt("bookType", order.getBookType());
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
			});

			switch (order.getBookState()) {
			case 1:
				// Only while dispatching with time left is the button disabled, showing whole
				// seconds (12000 ms shows 12). countDown keeps it updated until the timeout runs
				// out.
				if (order.getReplyTimeout() > 0) {
					holder.btn.setEnabled(false);
					holder.btn.setText(order.getReplyTimeout() / 1000 + "");
					holder.btn.setBackgroundResource(R.mipmap.list_item_number_icon_sel);
					countDown(order);
				} else {
					holder.btn.setEnabled(true);
					holder.btn.setText("");
					holder.btn.setBackgroundResource(R.drawable.list_item_btn_meet);
				}
				holder.state.setText(R.string.book_state_SCHEDULING);
				break;
			case 4:
				holder.btn.setEnabled(true);
				holder.state.setText(R.string.book_state_CANCEl);
				break;
			case 5:// 接单
				holder.btn.setEnabled(true);
				holder.state.setText(R.string.book_state_ENDING);
				break;

			case 6:// 上车后
				holder.btn.setEnabled(true);
				holder.state.setText(R.string.book_state_ENDING);
				break;
			case 7:
				holder.btn.setEnabled(true);
				holder.state.setText(R.string.book_state_COMPLETE);
				break;
			case 8:
				holder.btn.setEnabled(true);
				holder.state.setText(R.string.book_state_HANDEL_FAIL);
				break;

			case 9:
				holder.btn.setEnabled(true);
				holder.state.setText(R.string.book_state_DEBATE);
				break;
			default:
				holder.btn.setEnabled(true);
				holder.state.setText(context.getString(
						R.string.book_state_UNKNOWN, order.getBookState()));
				break;
			}
			// The first bound order that is not in state 1 triggers a one-time log fetch and a
			// cache dump to a time-stamped file under Util.storePath.
			if(!getLoged&&order.getBookState()!=1){
				Util.getLog();
				TaxiApp.cacheService.dump(Util.storePath
						+ "cache_dump_"
						+ new SimpleDateFormat(TimeTool.f).format(new Date()));
				getLoged=true;
			}
			
			// Tapping anywhere on the row plays the order's voice by reusing the voice button's
			// click handler.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder1.voice.performClick();
				}
			});

	}

	
	class OrderListButtonBackgroundCutover implements Runnable {
		private Button button;
		private int count = 0;

		OrderListButtonBackgroundCutover() {}

		public OrderListButtonBackgroundCutover(Button button) {
			this.button = button;
		}

		@Override
		public void run() {
		}
	}

	/**
	 * Uses the shared formatter, so the result is the same month-day hour:minute text that setData
	 * rows show.
	 */
	public static String dateFormat(Date dateAt) {
		return bookDate.format(dateAt);
	}

}
