/*
 * Company entry holding an id and a name; the id is kept as a String.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import java.io.Serializable;

/**
 * 出租车公司（receivedAction/getCityAndName 返回的 company 数组元素），
 * 选中后以Serializable经Intent返回。
 */
public class CompanyBean implements Serializable {
	/**
	 * Must stay the same for serialized copies passed between screens to be read back.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
