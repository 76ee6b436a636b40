/*
 * Static helpers for taxi orders (BookBean): they put rating labels and icons on TextViews, filter
 * order lists in place, turn an order's bit flags into action text, count down an order's reply
 * timeout once per second on the main thread, and build the text spoken when an order is
 * announced. The countdown shares two static collections across calls, a map from order to its
 * listeners and a list of orders already counting; both entries for an order are dropped together
 * when its countdown ends or fails. createTTSNEW builds its text from getBookDate, changlength and
 * getAddress.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BookUtil {

	/**
	 * Listeners per order, keyed by the BookBean; filled by countDown and cleared for an order by
	 * removeCountDown.
	 */
	private static HashMap<BookBean, ArrayList<CountDownListener>> countDownListener = new HashMap<BookBean, ArrayList<CountDownListener>>();
	/**
	 * Orders whose countdown Handler is already running, so a second countDown call for the same
	 * order only adds a listener and starts no second timer.
	 */
	private static ArrayList<BookBean> countDowningBook = new ArrayList<BookBean>();
	private static final String TAG = "BookUtil";

	/**
	 * 评价：差评10，满意100，非常满意150
	 * 
	 * @param evaluate 评价值
	 * @param tv 显示评价的控件
	 */
	public static void setEvalueateText(Context ctx, Integer evaluate,
			TextView tv) {
		String text = null;
		Drawable draw = null;
		if (evaluate != null) {
			switch (evaluate) {
			case 10:
				text = "差评！";
				draw = ctx.getResources().getDrawable(R.mipmap.poor);
				break;
			case 100:
				draw = ctx.getResources().getDrawable(
						R.mipmap.favorable_comment);
				text = "满意！";
				break;
			case 150:
				text = "非常满意！";
				draw = ctx.getResources().getDrawable(R.mipmap.favorable_very_comment);
				break;
			default:
				break;
			}
		}
		// Both must be set, so null or any value other than 10, 100 or 150 hides the view; text is
		// always red, whatever the rating.
		if (draw != null && text != null) {
			tv.setVisibility(View.VISIBLE);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(),
					draw.getIntrinsicHeight());
			tv.setCompoundDrawables(null, null, draw, null);
			tv.setText(text);
			tv.setTextColor(Color.RED);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示司机评价：差评10，满意100，非常满意150
	 * 
	 * @param book 订单
	 */
	public static void setTaxiEvalueate(Context ctx, BookBean book,
			View stateView, TextView iconView, TextView contentTv) {
		String text = null;
		Drawable draw = null;
		// Unlike setEvalueateText, the icon colour depends on the rating: red for 10, green
		// rgb(65,120,0) for 100 and 150.
		if (book.getTaxiEvaluate() != null) {
			switch (book.getTaxiEvaluate()) {
			case 10:
				text = "司机评价：差评！";
				draw = ctx.getResources().getDrawable(R.mipmap.poor);
				iconView.setTextColor(Color.RED);
				break;
			case 100:
				text = "司机评价：满意！";
				draw = ctx.getResources().getDrawable(
						R.mipmap.favorable_comment);
				iconView.setTextColor(Color.rgb(65, 120, 0));
				break;
			case 150:
				text = "司机评价：非常满意！";
				draw = ctx.getResources().getDrawable(R.mipmap.favorable_very_comment);
				iconView.setTextColor(Color.rgb(65, 120, 0));
				break;
			default:
				break;
			}
		}
		if (draw != null) {
			stateView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(),
					draw.getIntrinsicHeight());
			iconView.setCompoundDrawables(null, null, draw, null);
			iconView.setText(text);
			// The name prefix is only added when there is comment text; a rating with no comment
			// hides contentTv.
			if (!TextUtils.isEmpty(book.getTaxiEvaluateContent())) {
				StringBuilder content = new StringBuilder();
				if (!TextUtils.isEmpty(book.getReplyerName())) {
					content.append(book.getReplyerName() + "： ");
				}
				if (!TextUtils.isEmpty(book.getTaxiEvaluateContent())) {
					content.append(book.getTaxiEvaluateContent());
				}
				contentTv.setText(content.toString());
				contentTv.setVisibility(View.VISIBLE);
			} else {
				contentTv.setVisibility(View.GONE);
			}
		} else {
			// contentTv is not touched here, so with no rating it keeps whatever visibility it had
			// before.
			stateView.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示乘客评价：差评10，满意100，非常满意150
	 * 
	 * @param book 订单
	 */
	public static void setPassenderEvalueate(Context ctx, BookBean book,
			View stateView, TextView iconView, TextView contentTv) {
		String text = null;
		Drawable draw = null;
		// Same layout as setTaxiEvalueate, but reads the passenger's rating and comment and
		// prefixes the passenger name.
		if (book.getEvaluate() != null) {
			switch (book.getEvaluate()) {
			case 10:
				text = "乘客评价：差评！";
				draw = ctx.getResources().getDrawable(R.mipmap.poor);
				iconView.setTextColor(Color.RED);
				break;
			case 100:
				text = "乘客评价：满意！";
				draw = ctx.getResources().getDrawable(
						R.mipmap.favorable_comment);
				iconView.setTextColor(Color.rgb(65, 120, 0));
				break;
			case 150:
				text = "乘客评价：非常满意！";
				draw = ctx.getResources().getDrawable(R.mipmap.favorable_very_comment);
				iconView.setTextColor(Color.rgb(65, 120, 0));
				break;
			default:
				break;
			}
		}
		if (draw != null) {
			stateView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(),
					draw.getIntrinsicHeight());
			iconView.setCompoundDrawables(null, null, draw, null);
			iconView.setText(text);
			if (!TextUtils.isEmpty(book.getEvaluateContent())) {
				StringBuilder content = new StringBuilder();
				if (!TextUtils.isEmpty(book.getPassengerName())) {
					content.append(book.getPassengerName() + "： ");
				}
				if (!TextUtils.isEmpty(book.getEvaluateContent())) {
					content.append(book.getEvaluateContent());
				}
				contentTv.setText(content.toString());
				contentTv.setVisibility(View.VISIBLE);
			} else {
				contentTv.setVisibility(View.GONE);
			}
		} else {
			stateView.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否超时
	 * 
	 * @param b
	 * 
	 * @return
	 */
	public static boolean isTimeout(BookBean b) {

		// True only when the use time is strictly before now; a null use time would throw, so
		// callers check it first.
		return b.getUseTime().getTime() < Calendar.getInstance()
				.getTimeInMillis();
	}

	/**
	 * Removes in place through the iterator every entry that validate(BookBean) rejects; a null
	 * list is ignored.
	 */
	public static void validate(List<BookBean> result) {
		if (result != null) {
			Iterator<BookBean> itr = result.iterator();
			while (itr.hasNext()) {
				BookBean b = itr.next();
				if (validate(b) == null) {
					itr.remove();
				}
			}
		}
	}

	/**
	 * In-place version of validateHandle(BookBean): it also drops orders in the states the log
	 * calls completed (7) and handle_fail (8).
	 */
	public static void validateHandle(List<BookBean> result) {
		if (result != null) {
			Iterator<BookBean> itr = result.iterator();
			while (itr.hasNext()) {
				BookBean b = itr.next();
				if (validateHandle(b) == null) {
					itr.remove();
				}
			}
		}
	}

	public static BookBean validate(BookBean result) {
		if (result == null) {
			Log.w(TAG, "validate,remove null bookbean");
			result = null;
		} else if (result.getUseTime() == null) {
			Log.w(TAG, "validate,remove null_usetime bookbean");
			result = null;
		}
		return result;
	}

	/**
	 * Checks run in order, so getBookState is only read once the order and its use time are known
	 * to be non-null; a null state at that point would throw.
	 */
	public static BookBean validateHandle(BookBean result) {
		if (result == null) {
			Log.w(TAG, "validate,remove null bookbean");
			result = null;
		} else if (result.getUseTime() == null) {
			Log.w(TAG, "validate,remove null_usetime bookbean:" + result.getId());
			result = null;
		} else if (result.getBookState().intValue() == 7) {
			Log.w(TAG, "validate,remove completed:" + result.getId());
			result = null;
		} else if (result.getBookState().intValue() == 8) {
			Log.w(TAG, "validate,remove handle_fail:" + result.getId());
			result = null;
		}
		return result;
	}

	public static void validatePending(List<BookBean> result) {
		if (result != null) {
			Iterator<BookBean> itr = result.iterator();
			while (itr.hasNext()) {
				BookBean b = itr.next();
				if (validatePending(b) == null) {
					itr.remove();
				}
			}
		}
	}

	/**
	 * The null use time check must come before isTimeout, which dereferences it; an order survives
	 * only if it is in the future and in state 1, which the log calls SCHEDULING.
	 */
	public static BookBean validatePending(BookBean result) {
		if (result == null) {
			Log.w(TAG, "validatePending,remove null bookbean");
			result = null;
		} else if (result.getUseTime() == null) {
			Log.w(TAG, "validatePending,remove null_usetime bookbean:" + result.getId());
			result = null;
		} else if (isTimeout(result) == true) {
			Log.w(TAG, "validatePending,remove timeout bookbean:" + result.getId());
			result = null;
		} else if (result.getBookState().intValue() != 1) {
			Log.w(TAG, "validatePending,remove state!=BookState.SCHEDULING bookbean:" + result.getId());
			result = null;
		}
		return result;
	}

	/**
	 * 根据flags获取内容
	 * @param bookFlags 状态值
	 * @param flag  哪个状态位
	 * @param showNegtive 状态位未置位时是否返回否定描述
	 * @return
	 */
	public static String getAction(long bookFlags, int flag, boolean showNegtive) {
		String action = "";
		boolean isDone = getActionFlag(bookFlags, flag);
		switch (flag) {
		case 0:
			if (isDone) {
				action = "系统：已调度";
			} else if (showNegtive) {
				action = "未调度";
			} else {
				action = null;
			}
			break;
		case 1:
			if (isDone) {
				action = "乘客：取消订单";
			} else if (showNegtive) {
				action = "乘客未取消订单";
			} else {
				action = null;
			}
			break;
		case 2:
			if (isDone) {
				action = "司机：已接单";
			} else if (showNegtive) {
				action = "无司机接单";
			} else {
				action = null;
			}
			break;
		case 3:
			action=null;
			break;
		case 4:
			action=null;
			break;
		case 5:
			if (isDone) {
				action = "司机：同意终止订单";
			} else if (showNegtive) {
				action = "司机未同意终止订单";
			} else {
				action = null;
			}
			break;
		case 6:
			if (isDone) {
				action = "乘客：同意终止订单";
			} else if (showNegtive) {
				action = "乘客未同意终止订单";
			} else {
				action = null;
			}
			break;
		case 7:
			if (isDone) {
				action = "司机：确认上车";
			} else if (showNegtive) {
				action = "司机未确认上车";
			} else {
				action = null;
			}
			break;
		case 8:
			if (isDone) {
				action = "乘客：确认上车";
			} else if (showNegtive) {
				action = "乘客未确认上车";
			} else {
				action = null;
			}
			break;
		case 9:
			if (isDone) {
				action = "乘客：取消，司机没来";
			} else {
				action = null;
			}
			break;
		case 10:
			if (isDone) {
				action = "乘客：取消，个人原因";
			} else {
				action = null;
			}
			break;
		case 16:
			if(isDone){
				action="司机:pos机收款中";
			} else {
				action = null;
			}
			break;
		case 17:
			if(isDone){
				action="司机：取消，乘客违约";
			} else {
				action = null;
			}
			break;
		case 18:
			if(isDone){
				action="司机：取消，个人原因";
			} else {
				action = null;
			}
			break;
		case 25:
			if(isDone){
				action="司机：异议";
			} else {
				action = null;
			}
			break;
		case 26:
			if(isDone){
				action="乘客：异议";
			} else {
				action = null;
			}
			break;
		case 27:
			if(isDone){
				action="司机：已正确输入验证码";
			} else {
				action = null;
			}
			break;
		case 28:
			if(isDone){
				action="系统：超时";
			} else {
				action = null;
			}
			break;
		case 29:
			if(isDone){
				action="乘客:已完成支付";
			} else {
				action = null;
			}
			break;
		default:
			break;
		}
		return action;
	}
	
	/**
	 * Bit flag counts from the lowest bit. Example: bookFlags 5 is "101"; flag 0 reads index 2 and
	 * gives true, flag 1 reads index 1 and gives false, and flag 3 is beyond the string's length
	 * and gives false. For flags 0 to 63 this gives the same result as testing bit flag of the
	 * long.
	 */
	public static boolean getActionFlag(long bookFlags, int flag) {
		// 状态位从二进制串末尾（最低位）开始计数

		boolean ret = false;
		final String bookFlagsInfo = Long.toBinaryString(bookFlags);
		if (!TextUtils.isEmpty(bookFlagsInfo) && (bookFlagsInfo.length() > flag)) {
			int index = bookFlagsInfo.length() - flag - 1;
			if (bookFlagsInfo.charAt(index) != '0')
				ret = true;
		}
		return ret;
	}

	
	/**
	 * 倒计时接口
	 * 
	 */
	public interface CountDownListener {
		/**
		 * 
		 * @param b
		 *            正在倒计时的订单
		 */
		public void onDown(BookBean b);
	}

	/**
	 * 添加倒计时
	 * 
	 * @param book
	 *            订单，剩余毫秒时间取自其replyTimeout
	 * @param l
	 *            倒计时监听
	 */
	public static void countDown(final BookBean book,
			CountDownListener l) {
		// A listener is registered even when the countdown below is not started, for example for a
		// negative replyTimeout.
		if (l != null) {
			ArrayList<CountDownListener> arr = countDownListener.get(book);
			if (arr == null)
				arr = new ArrayList<BookUtil.CountDownListener>();
			arr.add(l);
			countDownListener.put(book, arr);
		}
		if (!countDowningBook.contains(book) && book.getReplyTimeout()>=0) {// 剩余时间不小于0才开始倒计时
			countDowningBook.add(book); 
			try {
				// Each tick stores the remaining milliseconds from arg1 into the order and queues
				// the next tick with 1000 less. Example: replyTimeout 3000 gives ticks of 2000,
				// 1000 and 0 after one, two and three seconds, and at 0 the listeners get a final
				// onDown before both collections drop the order.
				final Handler timer = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						try {
							book.setReplyTimeout(msg.arg1);
							if (msg.arg1<=0) {
								removeMessages(0);
								onCountDown(book);
								removeCountDown(book);
							} else {
								Message newMsg = obtainMessage(0, msg.arg1 - 1000, 0);
										sendMessageDelayed(newMsg, 1000l);
							}
									// On the final tick this runs after removeCountDown, so no
									// listeners are left to be called a second time.
									onCountDown(book);// 通知监听
						} catch (final Exception e) {
							e.printStackTrace();
							removeCountDown(book);
						}
					}
				};
				// The first tick already carries the value for one second later. A replyTimeout of
				// 0 gives -1000, which ends the countdown on that first tick.
				final Message msg = timer.obtainMessage(0, (int)( book.getReplyTimeout() - 1000),
						0);
				timer.sendMessageDelayed(msg, 1000l);
			} catch (final Exception e) {
				e.printStackTrace();
				removeCountDown(book);
			}
		}
	}

	/**
	 * Clears both collections, so a later countDown for the same order starts a fresh timer with
	 * an empty listener list.
	 */
	private static void removeCountDown(BookBean book) {
		countDowningBook.remove(book);
		ArrayList<CountDownListener> arr = countDownListener.get(book);
		if (arr != null) {
			countDownListener.remove(book);
		}
	}

	private static void onCountDown(BookBean book) {
		final ArrayList<CountDownListener> arr = countDownListener.get(book);
		if (arr != null) {
			for (final CountDownListener countDownListener : arr) {
				countDownListener.onDown(book);
			}
		}
	}
	
	/**
	 * 生成TTS语音播报文本
	 */
	public static String createTTSNEW(BookBean item){
		Log.i(TAG, "createTTSNEW:BookBean->" + item);

		// bookType must be non-null, since it is unboxed into an int here.
		int price_id=Integer.valueOf(item.getBookType());
		int CHECK_4G=price_id%2;// 按订单类型奇偶区分：偶数为即时单，奇数为预约单
		
		String bookDate = getBookDate(item);
		
		StringBuilder buffer = new StringBuilder();
		String price = null;
		// Coordinates are whole millionths of a degree, as the distance call takes them.
		int ck_lat=item.getStartLatitude().intValue();
		int ck_lng=item.getStartLongitude().intValue();
		
		// Distance in metres from the driver's current position held in TaxiApp to the pickup
		// point; longitude is passed before latitude.
		float dist = (float) Util.getBaiduMapsDistance(TaxiApp.getInstance().lng,
				TaxiApp.getInstance().lat, ck_lng, ck_lat);
		String seatNum = item.getSeatNum();

		// ployType 1 takes priority over the seat count. Seats "0" or "4" mean a normal order and
		// "1" to "3" mean a carpool; any other value adds no order type and no price.
		if (item.getPloyType() == 1) {
			buffer.append( CHECK_4G == 0 ? "指派打车." : "预约订单"+bookDate);
		} else if (seatNum.equals("0")|| seatNum.equals("4")) {
			buffer.append( CHECK_4G == 0 ? "普通订单" : "预约订单，时间，"+bookDate);
			if (CHECK_4G == 0) {
				price = "打表计费";
			} 
		} else if(seatNum.equals("1")||seatNum.equals("2")||seatNum.equals("3")){
			buffer.append("拼车订单,");
			String forecastPrice = item.getForecastPrice();
			if(Util.isInteger(forecastPrice)){
				// forecastPrice counts hundredths of a yuan, and integer division drops the rest:
				// 2550 gives 25元.
				int temp=(Integer.valueOf(item.getForecastPrice())/100);
				price="费用"+temp+"元,";
				
			}
		}
		// Distance, trip length and price are only spoken for even booking types. Example: 1234 m
		// is read as 1.2公里 and 850 m as 850米.
		if (CHECK_4G == 0) {
			if (dist > 999) {
				DecimalFormat percentFormate = new DecimalFormat("0.0");
				buffer.append("距你" + percentFormate.format(dist / 1000) + "公里,");
			} else {
				DecimalFormat percentFormate = new DecimalFormat("0");

				buffer.append("距你" + percentFormate.format(dist) + "米,");
			}
			// forecastDistance must be an integer string, otherwise parseInt throws.
			String dis=changlength(Integer.parseInt(item.getForecastDistance()));
			buffer.append("预计车程"+dis+"公里,");
			if (price != null) {
				buffer.append(price);
			}
		}
		buffer.append(getAddress(item, CHECK_4G));
		
		Log.i(TAG, "buffer=" + buffer.toString());
		return buffer.toString();
	}
	/**
	 * 起点与终点地址拼接
	 */
	
	private static String getAddress(BookBean item, int CHECK_4G) { 

		StringBuilder buffer = new StringBuilder();
		buffer.append("从");
		buffer.append(item.getStartAddress());

		String end = item.getEndAddress();
		if (!TextUtils.isEmpty(end)) {
			buffer.append("到");
			buffer.append(end);
		}
		return buffer.toString();
	}

	/**
	 * 获取预估里程（米转公里，保留一位小数）
	 */

	private static  String changlength(int num) {
		String rMc="";
		DecimalFormat df = new DecimalFormat("#.#");
		if(num<50){
			rMc="0";
		}else{
			double length = (double)num/100;
			rMc=""+(Math.round(length)/10.0);
		}
		return rMc;
	}
	
	/**
	 *乘客订单计费方式
	 * @param item
	 * @return
	 */
	public static String getBookPriceType(BookBean item) {
		String ret = "";
		switch (item.getPriceMode()) {
		case 0:
			if (!item.getPrice().equals(-1)) {
				if ("true".equals(item.getOnlinePayment())) {
					ret = "已付掉度费";
				} else {
					ret = "掉度费";
				}
			}
			break;
		case 1:
			if (!item.getPrice().equals(-1)) {
				ret = "总价";	
			}
			break;
		}
		return ret;
	}
	
	/**
	 * 时间
	 * @param b
	 * @return
	 */
	public static  String getBookDate(BookBean b) {
		long useTime = b.getUseTime().getTime();
		long l = useTime - System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat(
				TimeTool.f_no_second);
		Date orderTaxitime = b.getUseTime();

		// This relies on the format giving the date and time separated by a space, date fields
		// separated by '-' and time fields separated by ':'. Fewer than three date fields would
		// throw.
		String datetime = formatter.format(orderTaxitime);
		String[] strs = datetime.split(" ");
		String[] dates = strs[0].split("-");
		Calendar c = Calendar.getInstance();
		int nowYear = c.get(Calendar.YEAR);
		int nowMonth = c.get(Calendar.MONTH) + 1;
		int nowDay = c.get(Calendar.DAY_OF_MONTH);
		String hourMin="";
		if(strs!=null&&strs.length>1&&strs[1]!=null){
			String time[]=strs[1].split(":");
			if(time!=null&&time.length>1){
				hourMin=time[0]+"点"+time[1]+"分";
			}else{
				hourMin=time[0]+"点";
			}
			
		}

		String bookDate=dates[0]+"年"+dates[1]+"月"+dates[2]+"日"+" "+hourMin;
		Log.i(TAG, "bookDate=" + bookDate.toString());
		return bookDate;
	}
	/**
	 * bookType: 预约时间超过10分钟时按订单类型区分，否则为0
	 */
	public static int getBookType(BookBean item){
		int rMc=0;
		long useTime = item.getUseTime().getTime();
		long l = useTime - System.currentTimeMillis();
		// Only orders more than 10 minutes (600000 ms) ahead with bookType of at least 3 are
		// graded. Types 3 to 5 give 1, 6 gives 2, 7 gives 3, and 8 or more gives 0, as do orders
		// 10 minutes or less ahead. Example: bookType 6 fifteen minutes ahead gives 2.
		if (l>1000*60*10&&item.getBookType()>=3) {
			if(item.getBookType()<6){
				rMc=1;
			}else if(item.getBookType()<7){
				rMc=2;
			}else if(item.getBookType()<8){
				rMc=3;
			}
		}else{
			rMc=0;
		}
		return rMc;
	}
}
