/*
 * Holds one bill entry read by Gson, whose annotations map the JSON keys name, createTime, money
 * and dayallmoney onto title, time, number and dayMoney. The topLable field has no annotation, so
 * it is filled by the four-argument constructor or its setter; isSameTopLable compares it between
 * two entries.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import com.google.gson.annotations.SerializedName;

public class BillDetaiBean {
	@SerializedName("name")
	private String title;
	@SerializedName("createTime")
	private String time;
	@SerializedName("money")
	private String number;
	@SerializedName("dayallmoney")
	private String dayMoney;//当天收入

	private String topLable;

	public BillDetaiBean(){
		
	}

	public BillDetaiBean(String title, String time, String number,
			String topLable) {
		super();
		this.title = title;
		this.time = time;
		this.number = number;
		this.topLable = topLable;
	}

	public String getDayMoney() {
		return dayMoney;
	}

	public void setDayMoney(String dayMoney) {
		this.dayMoney = dayMoney;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTopLable() {
		return topLable;
	}

	public void setTopLable(String topLable) {
		this.topLable = topLable;
	}

	/**
	 * Gives false instead of throwing when this topLable or data is null, since the
	 * NullPointerException is swallowed, so two entries with null labels never match; otherwise it
	 * is an exact, case-sensitive string comparison.
	 */
	public boolean isSameTopLable(BillDetaiBean data) {
		boolean isSame = false;
		try {
			isSame = topLable.equals(data.getTopLable());
		} catch (Exception e) {
		}
		return isSame;
	}

}
