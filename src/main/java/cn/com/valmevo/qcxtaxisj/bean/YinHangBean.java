package cn.com.valmevo.qcxtaxisj.bean;

/**
 * 开户行选择列表中的一家银行
 */
public class YinHangBean {

	private int id;
	private String name;

	public YinHangBean(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
