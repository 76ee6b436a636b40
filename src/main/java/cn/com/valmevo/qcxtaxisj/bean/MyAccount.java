package cn.com.valmevo.qcxtaxisj.bean;

import java.util.Date;

/**
 * 账户明细的一条记录：时间、说明和金额（余额、积分）。黔出行币的记录见 MyAccountPoint。
 */
public class MyAccount {
	private Date date;
	private String desc;
	private String value;

	public Date getDate() {
		return date;
	}

	public String getDesc() {
		return desc;
	}

	public String getValue() {
		return value;
	}
}
