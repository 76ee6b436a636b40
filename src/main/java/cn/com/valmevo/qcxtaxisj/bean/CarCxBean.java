/*
 * Plain holder pairing a string id with a cx_name value, each exposed through a getter and setter.
 */
package cn.com.valmevo.qcxtaxisj.bean;

public class CarCxBean {
	private String id;
	private String cx_name;
	public String getCx_name() {
		return cx_name;
	}
	public void setCx_name(String cx_name) {
		this.cx_name = cx_name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	

}
