/*
 * Gson-mapped rating record with a passenger name, an assessment time string and an integer
 * plResult. Field names match their JSON keys, and @Expose keeps each field readable under a Gson
 * limited to exposed fields.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *
 * 评论实体
 */
public class PinglunBean  {
	
@Expose
@SerializedName("passenger_name")
private String passenger_name;
@Expose
@SerializedName("assess_time")
private String assess_time;
/**
 * Stays 0 when the plResult key is absent.
 */
@Expose
@SerializedName("plResult")
private int plResult;

public int getPlResult() {
	return plResult;
}

public void setPlResult(int plResult) {
	this.plResult = plResult;
}

public String getPassenger_name() {
	return passenger_name;
}

public void setPassenger_name(String passenger_name) {
	this.passenger_name = passenger_name;
}

public String getAssess_time() {
	return assess_time;
}

public void setAssess_time(String assess_time) {
	this.assess_time = assess_time;
}

}
