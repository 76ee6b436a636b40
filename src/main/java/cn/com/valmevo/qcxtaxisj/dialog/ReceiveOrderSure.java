/*
 * Builds and shows a confirmation dialog for taking an order, filled from a BookBean with the
 * passenger's trip count, start and end addresses, and a title and status text chosen from the
 * book type. One variant attaches the dialog to an Activity. The other uses the application
 * context and gives the window the system-alert type. In both, the confirm and cancel buttons
 * first cancel the dialog and then notify the optional listener. The confirm button's background
 * is built only once its measured height is known.
 */
package cn.com.valmevo.qcxtaxisj.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.Window;
import cn.com.valmevo.qcxtaxisj.order.Adapter.OrderListAdapter;

public class ReceiveOrderSure {
	/**
	 * Callback for the two buttons; each method runs after the dialog has already been cancelled,
	 * and a null listener is simply skipped.
	 */
	public interface SureListener {
		public void onSure();

		public void cancel();
	}
	
	/**
	 * Variant with no Activity: it goes through the application-context builder, which shows the
	 * dialog as a system alert window.
	 */
	public static void doHandle(BookBean order,SureListener listener){
		createDialog(order, listener);
	}

	public static void doHandle(Activity context, BookBean order,SureListener listener) {
		createDialog(context,order, listener);
	}
	
	public static void createDialog(final Activity context, final BookBean order,final SureListener listener) {
		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_Holo_Dialog_NoActionBar);
		// Inflates with the application context and a null parent, so the root element's layout
		// parameters from the XML are not applied; the dialog sets the window height itself
		// further down.
		final View convertView = LayoutInflater.from(TaxiApp.getInstance()).inflate(R.layout.receive_order_sure, null);
		convertView.findViewById(R.id.dialog_start_layout);
		final View end_layout = convertView.findViewById(R.id.dialog_end_layout);
		final View time_layout = convertView.findViewById(R.id.dialog_time_layout);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView start_lable = (TextView)convertView.findViewById(R.id.dialog_start_address);
		TextView end_lable = (TextView)convertView.findViewById(R.id.dialog_end_address);
		TextView time_address = (TextView)convertView.findViewById(R.id.dialog_time_address);
		TextView order_state =  (TextView)convertView.findViewById(R.id.order_state);
		TextView yf_number =  (TextView)convertView.findViewById(R.id.yf_num);
		final TextView sure =  (TextView)convertView.findViewById(R.id.sure_receive_order);
		// For example, a book number of 5 gives "乘客出行5次".
		yf_number.setText("乘客出行"+order.getBookNum()+"次");
		// Chooses the case from the book type: odd values below 10 (e.g. 3) are reservations and
		// show the formatted use time; 12 and 22 are carpools; anything else, including odd 11, is
		// instant. Every case shows the end layout, and only reservations keep the time layout.
		if(isYuyue(order.getBookType()) && order.getBookType()<10) {
			title.setText("预约订单");
			end_layout.setVisibility(View.VISIBLE);
			end_lable.setText(order.getEndAddress());
			order_state.setText(OrderListAdapter.dateFormat(order.getUseTime()));
		}else{
			
			if(order.getBookType()==22 || order.getBookType()==12){
				title.setText("拼车订单");
				end_layout.setVisibility(View.VISIBLE);
				end_lable.setText(order.getEndAddress());
				time_layout.setVisibility(View.GONE);
				order_state.setText("立刻出发");
			}else{
				title.setText("即时订单");
				end_layout.setVisibility(View.VISIBLE);
				end_lable.setText(order.getEndAddress());
				time_layout.setVisibility(View.GONE);
				order_state.setText("立刻出发");
			}
			
		}
		
		
		// Sets the end address once more after the branches, so it shows whichever case was taken.
		end_lable.setText(order.getEndAddress());
		start_lable.setText(order.getStartAddress());
		// The button's height is unknown until layout, so the background is built in this callback
		// with half the height as the second argument (e.g. 40 for an 80-pixel button).
		BitmapRadiusUtil.getViewSize(sure, new BitmapRadiusUtil.ViewSizeListener() {
			// View.setBackground exists only from API 16, hence the annotation.
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onSize(int w, int h) {
				Bitmap bg = BitmapRadiusUtil.createBg(1, h/2, 0, Color.parseColor("#FFB628"), null);
				sure.setBackground(BitmapRadiusUtil.getDrawable(bg, bg));
			}
		});
		
		

		dialog.setContentView(convertView);
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling first means the listener always runs with the dialog already closed.
				dialog.cancel();
				if (listener != null) {
					listener.onSure();
				}

			}
		});

		convertView.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						if (listener != null) {
							listener.cancel();
						}
					}
				});
		// Wrap-content height makes the dialog fit its content instead of the theme's default
		// window height.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		dialog.show();
		Window.makeNotFullScreen(dialog);
	}



	// odd book types are reservations
	public static boolean isYuyue(int bookType) {
		// Any odd value counts, including negative ones: -3 % 2 is -1, which is not 0, so it
		// returns true.
		return bookType % 2 != 0;
	}

	/**
	 * Builds the same content as the Activity variant, but the dialog is not tied to any activity.
	 */
	public static void createDialog(final BookBean order,
			final SureListener listener) {
		// An application context has no activity window token, which is why the window type is
		// changed before show().
		final Dialog dialog = new Dialog(TaxiApp.getInstance(), android.R.style.Theme_Holo_Dialog_NoActionBar);
		View convertView = LayoutInflater.from(TaxiApp.getInstance()).inflate(R.layout.receive_order_sure, null);
		convertView.findViewById(R.id.dialog_start_layout);
		View end_layout = convertView.findViewById(R.id.dialog_end_layout);
		View time_layout = convertView.findViewById(R.id.dialog_time_layout);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView start_lable = (TextView)convertView.findViewById(R.id.dialog_start_address);
		TextView end_lable = (TextView)convertView.findViewById(R.id.dialog_end_address);
		TextView time_address = (TextView)convertView.findViewById(R.id.dialog_time_address);
		TextView order_state =  (TextView)convertView.findViewById(R.id.order_state);
		TextView yf_number =  (TextView)convertView.findViewById(R.id.yf_num);
		final TextView sure =  (TextView)convertView.findViewById(R.id.sure_receive_order);
		yf_number.setText("乘客出行"+order.getBookNum()+"次");
		if(isYuyue(order.getBookType()) && order.getBookType()<10) {
			title.setText("预约订单");
			end_layout.setVisibility(View.VISIBLE);
			end_lable.setText(order.getEndAddress());
			order_state.setText(OrderListAdapter.dateFormat(order.getUseTime()));
		}else{
			
			if(order.getBookType()==22 || order.getBookType()==12){
				title.setText("拼车订单");
				end_layout.setVisibility(View.VISIBLE);
				end_lable.setText(order.getEndAddress());
				time_layout.setVisibility(View.GONE);
				order_state.setText("立刻出发");
			}else{
				title.setText("即时订单");
				end_layout.setVisibility(View.VISIBLE);
				time_layout.setVisibility(View.GONE);
				end_lable.setText(order.getEndAddress());
				order_state.setText("立刻出发");
			}
			
		}
		
		start_lable.setText(order.getStartAddress());
		end_lable.setText(order.getEndAddress());
		BitmapRadiusUtil.getViewSize(sure, new BitmapRadiusUtil.ViewSizeListener() {
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onSize(int w, int h) {
				Bitmap bg = BitmapRadiusUtil.createBg(1, h/2, 0, Color.parseColor("#FFB628"), null);
				sure.setBackground(BitmapRadiusUtil.getDrawable(bg, bg));
			}
		});
		
		

		dialog.setContentView(convertView);
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (listener != null) {
					listener.onSure();
				}
			}
		});

		convertView.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						if (listener != null) {
							listener.cancel();
						}
					}
				});
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		// shown without an activity, so it needs a system alert window
		dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
		// The window type must be set before show(), because the window is added to the window
		// manager at that point.
		dialog.show();
		Window.makeNotFullScreen(dialog);

	}
}
