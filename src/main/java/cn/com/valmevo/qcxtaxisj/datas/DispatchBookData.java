package cn.com.valmevo.qcxtaxisj.datas;

/**
 * 以司机身份作为乘客下的订单（getActiveBookListByPassenger 的 bookList 元素）；
 * bookState 为 1（调度中）的订单会被取消。
 */
public class DispatchBookData {

	private String id;
	private Integer bookState;

	public String getId() {
		return id;
	}

	public Integer getBookState() {
		return bookState;
	}
}
