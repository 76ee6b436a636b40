/*
 * Holds one page of account results: the server's total as a string and the records, both fixed at
 * construction. The list is kept as passed in, not copied.
 */
package cn.com.valmevo.qcxtaxisj.datas;

import cn.com.valmevo.qcxtaxisj.bean.MyAccount;

import java.util.List;

/**
 * 账户明细的一页：时间段内的合计和本页的记录。
 */
public class AccountTotle {
	private final String totle;
	private final List<MyAccount> datas;

	public AccountTotle(String totle, List<MyAccount> datas) {
		this.totle = totle;
		this.datas = datas;
	}

	public String getTotlle() {
		return totle;
	}

	public List<MyAccount> getDatas() {
		return datas;
	}
}
