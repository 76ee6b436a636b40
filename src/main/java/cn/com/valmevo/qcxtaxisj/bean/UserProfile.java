/*
 * Serializable profile of account and online-time statistics mapped by Gson from
 * underscore-prefixed keys, with nearly every figure kept as a String and only level as a double.
 * The no-argument constructor sets the three online-time fields to "0" while the other strings
 * stay null. The long constructor fills every field, including userName, userPhone and taxiNumber,
 * which carry no SerializedName of their own.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {
	
	@SerializedName("_YD_MONEY")
	private String ydMoney;
	@SerializedName("_CALLED_NUMBER")
	private String callNumber;
	@SerializedName("_WEIYUE_NUMBER")
	private String breachCount;
	@SerializedName("_YD_SCORE")
	private String score;
	@SerializedName("_MSG_NUMBER")
	private String msgNumber;
	@SerializedName("_RMB")
	private String rmb;
	@SerializedName("_ONLINE_MINUTE_OF_TODAY")
	private String onLineMinuteOfToDay;
	@SerializedName("_ONLINE_HOURS_OF_MONTH")
	private String onlineHoursOfMonth;
	@SerializedName("_ONLINE_DAYS")
	private String onlineDays;
	
	/**
	 * A double with no initial value, so it is 0.0 when _LEVEL is absent.
	 */
	@SerializedName("_LEVEL")
	private double level;
	
	
	/**
	 * Without SerializedName, Gson fills these three only when keys with exactly these field names
	 * appear; otherwise they come from the long constructor or setters.
	 */
	private String userName;
	private String userPhone;
	private String taxiNumber;
	
	

	/**
	 * Gson builds instances through this constructor, so "0" stays for any online-time key missing
	 * from the JSON, while a key that is present overwrites it.
	 */
	public UserProfile() {
		this.onLineMinuteOfToDay="0";
		this.onlineHoursOfMonth="0";
		this.onlineDays="0";
	}
	/**
	 * Arguments are not in field-declaration order: userName, userPhone, taxiNumber and msgNumber
	 * come first, then the three online-time values, then ydMoney through rmb, with level last.
	 * Because nearly all are Strings, swapping two of them still compiles, and nothing here
	 * validates any value.
	 */
	public  UserProfile(String userName, String userPhone,
			String taxiNumber, String msgNumber,
			String onLineMinuteOfToDay, String onlineHoursOfMonth,
			String onlineDays,String ydMoney,
			String callNumber, String breachCount, String score,
			String rmb, double level)
	{
		this.userName = userName;
		this.userPhone = userPhone;
		this.taxiNumber = taxiNumber;
		this.msgNumber = msgNumber;
		this.onLineMinuteOfToDay = onLineMinuteOfToDay;
		this.onlineHoursOfMonth = onlineHoursOfMonth;
		this.onlineDays = onlineDays;
		
		this.ydMoney = ydMoney;
		this.callNumber = callNumber;
		this.breachCount = breachCount;
		this.score = score;
		this.rmb = rmb;
		this.level = level;
			
	}
	public String getMsgNumber() {
		return msgNumber;
	}
	public void setMsgNumber(String msgNumber) {
		this.msgNumber = msgNumber;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getTaxiNumber() {
		return taxiNumber;
	}
	public void setTaxiNumber(String taxiNumber) {
		this.taxiNumber = taxiNumber;
	}
	
	/**
	 * 油点
	 * */
	public String getYdMoney() {
		return ydMoney;
	}
	public void setYdMoney(String ydMoney) {
		this.ydMoney = ydMoney;
	}
	
	/**
	 * 累计接单数
	 * */
	public String getCallNumber() {
		return callNumber;
	}
	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}
	
	/**
	 * 违约次数 */
	public String getBreachCount() {
		return breachCount;
	}
	public void setBreachCount(String breachCount) {
		this.breachCount = breachCount;
	}
	
	/**
	 * 绩效
	 * */
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * 累计接单收入
	 * */
	public String getRmb() {
		return rmb;
	}
	public void setRmb(String rmb) {
		this.rmb = rmb;
	}
	
	/**
	 * 今日在线时长
	*/
	public String getOnLineMinuteOfToDay() {
		return onLineMinuteOfToDay;
	}
	public void setOnLineMinuteOfToDay(String onLineMinuteOfToDay) {
		this.onLineMinuteOfToDay = onLineMinuteOfToDay;
	}

	/**
	 * 本月在线小时
	 * */
	public String getOnlineHoursOfMonth() {
		return onlineHoursOfMonth;
	}
	public void setOnlineHoursOfMonth(String onlineHoursOfMonth) {
		this.onlineHoursOfMonth = onlineHoursOfMonth;
	}
	
	/**
	 * 在线天数
	 * */
	public String getOnlineDays() {
		return onlineDays;
	}
	public void setOnlineDays(String onlineDays) {
		this.onlineDays = onlineDays;
	}

	public double getLevel() {
		return level;
	}

	public void setLevel(double level) {
		this.level = level;
	}
	
	
}
