/*
 * Subclass of MyAccount whose getValue returns the point string, read by Gson from the JSON key
 * jyMoney.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import com.google.gson.annotations.SerializedName;

public class MyAccountPoint extends MyAccount {
	@SerializedName("jyMoney")
	private String point;

	@Override
	public String getValue() {
		return getPoint();
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}
