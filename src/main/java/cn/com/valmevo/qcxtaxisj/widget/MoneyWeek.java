/*
 * Drives a seven-cell weekly earnings strip that can be shown or hidden, with a triangle marker
 * under the selected cell. setContext must run before setFram, because setFram sizes the marker
 * and goPage needs the context. getWeekInfo must run before the strip is first shown, since the
 * fetch and navigation read winfo. Showing the strip with no data zeroes the cells and requests
 * the week's amounts through XTCPUtil.send, caching them in weekDayofMoney. Tapping a cell
 * highlights it, moves the marker and, if its amount is above zero, opens MyMoneyInfoActivity for
 * that day.
 */
package cn.com.valmevo.qcxtaxisj.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.MyMoneyInfoActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.util.SysDeug;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import com.xc.lib.layout.ScreenConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyWeek implements View.OnClickListener {
	/**
	 * Whether the strip is shown; toggled by onClick() and forced false by clear().
	 */
	private boolean isVis=false;
	/**
	 * Selected cell 0..6, or -1 for none; deselecting cells does not reset it, only clear() does.
	 */
	private int selectIndex=-1;
	/**
	 * One seventh of ScreenConfig.SCRREN_W, the assumed width of each day cell.
	 */
	private int itemWidth;
	private int checkColor=Color.parseColor("#f4b92d");
	private int normalNumberColor=Color.parseColor("#ff6f40");
	private int normalLablerColor=Color.parseColor("#8a8782");
	private View fram;
	private View sanjiao;
	private MoneyLayout moneyLayout;
	private Context context;
	private WeekInfo winfo=null;
	
	public void setContext(Context ct){
		context = ct;
		itemWidth=ScreenConfig.SCRREN_W/7;
	}
	/**
	 * Binds the frame and marker, builds or reuses the cell holder, attaches this as click
	 * listener to every cell background, then redraws.
	 */
	public void setFram(View layout,View sanjiao){
		fram = layout;
		this.sanjiao=sanjiao;
		// The holder is cached in the layout's tag, so binding the same layout again skips all
		// findViewById lookups.
		Object tag=layout.getTag();
		if(tag!=null){
			moneyLayout = (MoneyLayout) tag;
		}else{
			TextView[] weekTv=new TextView[7];
			moneyLayout = new MoneyLayout();
			
			weekTv[0] = (TextView) layout.findViewById(R.id.weekforone);
			weekTv[1] = (TextView) layout.findViewById(R.id.weekfortwo);
			weekTv[2] = (TextView) layout.findViewById(R.id.weekforthree);
			weekTv[3] = (TextView) layout.findViewById(R.id.weekforfour);
			weekTv[4] = (TextView) layout.findViewById(R.id.weekforfive);
			weekTv[5] = (TextView) layout.findViewById(R.id.weekforsix);
			weekTv[6] = (TextView) layout.findViewById(R.id.weekforseven);
			moneyLayout.weekTv = weekTv;
			
			View[] backs={
					layout.findViewById(R.id.wonelayout),layout.findViewById(R.id.wtwolayout),
					layout.findViewById(R.id.wthreelayout),layout.findViewById(R.id.wfourlayout),
					layout.findViewById(R.id.wfivelayout),layout.findViewById(R.id.wsixlayout),
					layout.findViewById(R.id.wsevenlayout)
			};
			moneyLayout.back = backs;
			
			View[] points={
					layout.findViewById(R.id.read_point1),layout.findViewById(R.id.read_point2),
					layout.findViewById(R.id.read_point3),layout.findViewById(R.id.read_point4),
					layout.findViewById(R.id.read_point5),layout.findViewById(R.id.read_point6),
					layout.findViewById(R.id.read_point7)
			};
			moneyLayout.readPoints = points;
			
			TextView[] lbs={
					(TextView) layout.findViewById(R.id.weekforonel),(TextView) layout.findViewById(R.id.weekfortwol),
					(TextView) layout.findViewById(R.id.weekforthreel),(TextView) layout.findViewById(R.id.weekforfourl),
					(TextView) layout.findViewById(R.id.weekforfivel),(TextView) layout.findViewById(R.id.weekforsixl),
					(TextView) layout.findViewById(R.id.weekforsevenl)
			};
			moneyLayout.weekLable = lbs;
			
			moneyLayout.prog = (ProgressBar) layout.findViewById(R.id.prog);
			
			layout.setTag(moneyLayout);
		}
		for(View vi:moneyLayout.back){
			vi.setOnClickListener(this);
		}
		notifyFram();
	}
	
	
	/**
	 * Fills the cells only while visible; each text comes from getDayMoney and each dot follows
	 * the "ex" state entry for the same key.
	 */
	private void setWeekNumberinfo() {
		if(isVis){
			moneyLayout.prog.setVisibility(View.GONE);
			int len = moneyLayout.weekTv.length;
			for(int i=0;i<len;i++){
				moneyLayout.weekTv[i].setText(getDayMoney(i));
				if(weekDayofMoney!=null){
					// Cells 0..5 read keys "1".."6" and cell 6 reads key "0", the same mapping
					// getDayMoney uses.
					int key=i+1;
					if(key==7)
						key=0;
					String state = weekDayofMoney.get("ex"+key);
					// A missing, empty or "0" state hides the dot; any other value shows it.
					if(TextUtils.isEmpty(state)||"0".equals(state))
						moneyLayout.readPoints[i].setVisibility(View.GONE);
					else{
						moneyLayout.readPoints[i].setVisibility(View.VISIBLE);
					}
				}else{
					moneyLayout.readPoints[i].setVisibility(View.GONE);
				}
			}
		}
	}
	
	private String getDayMoney(int day_of_week){
		String s;
		if(weekDayofMoney==null)
			s="0";
		else{
			// Cell 6 becomes -1, so the lookup key is "0"; cell 2 stays 2 and reads key "3".
			day_of_week=day_of_week==6?-1:day_of_week;
			String day = weekDayofMoney.get(String.valueOf(day_of_week+1));
			// A missing amount shows "0"; otherwise the raw value is formatted by
			// MyMoneyInfoActivity.getPrice.
			s=TextUtils.isEmpty(day)?"0":MyMoneyInfoActivity.getPrice(day);
		}
		return s;
	}
	
	/**
	 * Applies isVis to the frame and marker; when shown, clears highlights if nothing is selected,
	 * then either redraws the cached amounts or zeroes the cells and starts a fetch.
	 */
	private void notifyFram(){
		fram.setVisibility(isVis?View.VISIBLE:View.GONE);
		if(isVis){
			if(isRangof(selectIndex))
				sanjiao.setVisibility(View.VISIBLE);
			else{
				sanjiao.setVisibility(View.INVISIBLE);
				clearSelect();
			}
			if(weekDayofMoney!=null){
				setWeekNumberinfo();
			}else{
				int len = moneyLayout.weekTv.length;
				for(int i=0;i<len;i++){
					moneyLayout.weekTv[i].setText("0");
				}
				// A fetch is started each time the strip is shown while no data has been cached,
				// for example after a failed reply.
				try {
					getOnlyWeek();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else
			sanjiao.setVisibility(View.INVISIBLE);
	}
	
	public void onClick() {
		isVis=!isVis;
		notifyFram();
	}
	/**
	 * Ignores its argument and checks only that selectIndex lies in 0..6.
	 */
	private boolean isRangof(int index){
		return selectIndex>=0&&selectIndex<7;
	}
	
	/**
	 * Hides the strip, unhighlights the selected cell and resets the selection; it does nothing
	 * until setFram has been called.
	 */
	public void clear(){
		if(fram!=null){
			isVis=false;
			sanjiao.setVisibility(View.INVISIBLE);
			if(isRangof(selectIndex))
				setSelectViewByIndex(selectIndex,false);
			selectIndex = -1;
			notifyFram();
		}
	}
	
	private void clearSelect() {
		for(int i=0;i<7;i++){
			setSelectViewByIndex(i, false);
		}
	}

	public boolean isVis() {
		return isVis;
	}

	private void setSanjiaoXy(int index){
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) sanjiao.getLayoutParams();
		// Centres the marker under the cell, plus one pixel per preceding cell: with itemWidth
		// 154, marker width 20 and index 2, the margin is 308 + 67 + 2 = 377.
		params.leftMargin=itemWidth*index+(itemWidth/2-params.width/2)+index;
		sanjiao.setLayoutParams(params);
	}

	/**
	 * Highlighting records the index, shows and moves the marker and calls goPage; unhighlighting
	 * only restores the colours.
	 */
	private void setSelectViewByIndex(int index,boolean isSelect){
		moneyLayout.back[index].setBackgroundColor(isSelect?checkColor:Color.TRANSPARENT);
		moneyLayout.weekTv[index].setTextColor(isSelect?Color.WHITE:normalNumberColor);
		moneyLayout.weekLable[index].setTextColor(isSelect?Color.WHITE:normalLablerColor);
		if(isSelect){
			selectIndex=index;
			sanjiao.setVisibility(View.VISIBLE);
			setSanjiaoXy(selectIndex);
			goPage(index);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Taps on a hidden strip are ignored; otherwise only the tapped cell ends up highlighted.
		if(isVis){
			for(int i=0;i<7;i++){
				setSelectViewByIndex(i, v==moneyLayout.back[i]);
			}
		}
	}
	
	/**
	 * Reads the amount back from the cell text; if parsing fails, num stays 0 and nothing opens.
	 */
	private void goPage(int index ){
		double num=0.0;
		try {
			num=Double.parseDouble(moneyLayout.weekTv[index].getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(num>0){
			Intent intent = new Intent(context,MyMoneyInfoActivity.class);
			// The "name" extra is the 1-based cell number, 1..7.
			intent.putExtra("name", String.valueOf(index+1));
			// The "time" extra is winfo's start date plus index days.
			intent.putExtra("time", winfo.getWeekDayForInt(index));
			context.startActivity(intent);
		}
	}
	
	//**每周收益
	private Map<String,String> weekDayofMoney = null;
	/**
	 * Asks for the amounts between winfo's start and end for the current driver, showing the
	 * progress bar until onComplete.
	 */
	private void getOnlyWeek() throws JSONException{
		moneyLayout.prog.setVisibility(View.VISIBLE);
		JSONObject param=new JSONObject();
		param.put("action", "proxyAction");
		param.put("method", "query");
		param.put("op", "getOnlyWeek");
		param.put("weekStartDate", winfo.startTime);
		param.put("weekEndDate", winfo.endTime);
		param.put("taxiId", TaxiState.Driver.id);
		
		XTCPUtil.send(param, new XTCPUtil.XNetCallback() {
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuc(String result) {
				SysDeug.logD("每周赚钱详细"+result);
				try {
					JSONObject jo = new JSONObject(result);
					int error = jo.getInt("error");
					// The map is replaced only when error is 0; on any other reply it keeps its
					// previous value.
					if(error==0){
						JSONArray ja = jo.getJSONArray("datas");
						int len=ja.length();
						weekDayofMoney = new HashMap<String, String>();
						for(int i=0;i<len;i++){
							JSONObject joo = ja.getJSONObject(i);
							// Each entry stores its amount under its dateWeek value and its state
							// under "ex" plus that value.
							weekDayofMoney.put(joo.getString("dateWeek"), joo.getString("orderMoney"));
							weekDayofMoney.put("ex"+joo.getString("dateWeek"), joo.getString("state"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even after a parse failure, so a null map shows every cell as "0" with its
				// dot hidden.
				setWeekNumberinfo();
			}
			
			@Override
			public void error(Throwable e, int errorcode) {
				
			}
			
			@Override
			public void onComplete() {
				moneyLayout.prog.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Builds winfo on the first call only; later calls ignore their arguments and return that same
	 * instance.
	 */
	public WeekInfo getWeekInfo(String startTime, String endTime,int week) {
		if(winfo==null)
			winfo=new WeekInfo(startTime, endTime,week);
		return winfo;
	}

	/**
	 * View holder whose five members are indexed 0..6 in step with the same day cell.
	 */
	public static class MoneyLayout{
		public TextView[] weekTv;
		public View[] back;
		public View[] readPoints;
		public ProgressBar prog;
		public TextView[] weekLable;
	}
	
	public static class WeekInfo{
		/**
		 * Parses both times as "yyyy-MM-dd HH:mm:ss" and builds the labels; weekIndex 3 gives
		 * "第3周", and the range reads "(MM-dd~MM-dd)".
		 */
		public WeekInfo(String startTime, String endTime,int weekIndex) {
			this.startTime = startTime;
			this.endTime = endTime;
			week = "第"+weekIndex+"周";
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
			SimpleDateFormat HHMM = new SimpleDateFormat("MM-dd",Locale.CHINA);
			Calendar calendar = Calendar.getInstance();
			try {
				stime = format.parse(startTime);
				etime = format.parse(endTime);
				week_s_e="("+HHMM.format(stime)+"~"+HHMM.format(etime)+")";
				calendar.setTime(stime);
			} catch (Exception e) {
			}
			// If parsing fails, the calendar still holds the current time, so the year label falls
			// back to the current year.
			year = calendar.get(Calendar.YEAR)+"年";
		}
		
		private Date stime;
		private Date etime;
		private String year;
		private String week;
		private String week_s_e;
		public String startTime;
		public String endTime;
		public String getWeekInfo() {
			return year+" "+week+week_s_e;
		}
		
		/**
		 * Formats as yyyy-MM-dd the start date plus index days; an index of 0 or below yields the
		 * start date itself.
		 */
		public String getWeekDayForInt(int index){
			 Calendar calear = Calendar.getInstance();
			 calear.setTime(stime);
			 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			 if(index>0)
				 calear.add(Calendar.DATE, index);
			return format.format(calear.getTime());
		}
	} 

}
