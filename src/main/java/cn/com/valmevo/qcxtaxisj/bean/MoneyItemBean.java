/*
 * Gson-mapped record of one earnings period: start, end and creation times as strings, an order
 * count, a week number and a paid amount. Every JSON-backed field carries @Expose, so it is still
 * read when Gson is limited to exposed fields.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import cn.com.valmevo.qcxtaxisj.widget.MoneyWeek;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MoneyItemBean {
@Expose
@SerializedName("id")
private long id ;
@Expose
@SerializedName("t_id")
private int t_id;
@Expose
@SerializedName("startTime")
private String startTime;
@Expose
@SerializedName("endTime")
private String  endTime;
@Expose
@SerializedName("createTime")
private String createTime;
@Expose
@SerializedName("orderNumber")
private int orderNumber ;
@Expose
@SerializedName("weekNumber")
private int weekNumber;
/**
 * The JSON key paidMoney fills orderMoney, whose getter and setter follow the field name rather
 * than the key.
 */
@Expose
@SerializedName("paidMoney")
private int orderMoney ;

private MoneyWeek money = new MoneyWeek();

public String getStartTime() {
	return startTime;
}

public void setStartTime(String startTime) {
	this.startTime = startTime;
}

public String getCreateTime() {
	return createTime;
}

public void setCreateTime(String createTime) {
	this.createTime = createTime;
}

public int getT_id() {
	return t_id;
}

public void setT_id(int t_id) {
	this.t_id = t_id;
}

public long getId() {
	return id;
}

public void setId(long id) {
	this.id = id;
}

public int getOrderNumber() {
	return orderNumber;
}

public void setOrderNumber(int orderNumber) {
	this.orderNumber = orderNumber;
}

public int getWeekNumber() {
	return weekNumber;
}

public void setWeekNumber(int weekNumber) {
	this.weekNumber = weekNumber;
}

public int getOrderMoney() {
	return orderMoney;
}

public void setOrderMoney(int orderMoney) {
	this.orderMoney = orderMoney;
}

public String getEndTime() {
	return endTime;
}

public void setEndTime(String endTime) {
	this.endTime = endTime;
}

public MoneyWeek getMoney() {
	return money;
}


}
