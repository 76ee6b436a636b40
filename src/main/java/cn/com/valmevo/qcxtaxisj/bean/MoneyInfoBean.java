package cn.com.valmevo.qcxtaxisj.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 钱包某天的一笔车费（getOnlyDay 的 data.datas 元素）。金额单位为分；
 * time 为 "yyyy-MM-dd HH:mm:ss"；state：1 未到账，3 异常，其余已到账。
 */
public class MoneyInfoBean {

	@Expose
	@SerializedName("passengerId")
	private String passengerId;
	@Expose
	@SerializedName("createTime")
	private String time;
	@Expose
	@SerializedName("price")
	private String price;
	@Expose
	@SerializedName("state")
	private int state;

	public String getPassengerId() {
		return passengerId;
	}

	public String getTime() {
		return time;
	}

	public String getPrice() {
		return price;
	}

	public int getState() {
		return state;
	}
}
