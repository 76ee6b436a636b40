package cn.com.valmevo.qcxtaxisj.bean;

/**
 * 司机执行中订单的摘要（scheduleAction/getActiveBookByTaxi 返回的 data 数组元素）。
 * useTime 为 yyyy-MM-dd HH:mm:ss 字符串，按字符串排序即按时间排序。
 */
public class CheckOrderBean {
	private long orderId;
	private int bookType;
	private String useTime;

	public long getOrderId() {
		return orderId;
	}

	public int getBookType() {
		return bookType;
	}

	public String getUseTime() {
		return useTime;
	}
}
