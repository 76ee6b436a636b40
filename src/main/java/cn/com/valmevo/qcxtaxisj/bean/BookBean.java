/*
 * Order record used as a plain data holder. Many fields have only getters because Gson fills
 * fields directly by reflection. Identity rests solely on id: equals and hashCode compare the id
 * and nothing else.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 订单。由Gson按字段名从服务器JSON解析（日期经DateAdapter，格式yyyy-MM-dd HH:mm:ss），
 * 经Intent以Serializable传递。坐标为经纬度乘以1e6的整数，金额单位为分。
 * 两个订单id相同即视为同一订单（倒计时与列表查找依赖此相等）。
 */
public class BookBean implements Serializable {

	/**
	 * Changing this makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An order without an id equals only itself and hashes to 0.
	 */
	private Long id;
	/** 订单类型：偶数即时单，奇数预约单，12/22拼车 */
	private Integer bookType;
	/** 订单状态：1调度中 … 5已接单 6已上车 7已完成 8执行失败 */
	private Integer bookState;
	/** 动作标志位，见BookUtil.getActionFlag */
	private Long bookFlags;
	private Date useTime;
	private String startAddress;
	private String endAddress;
	/**
	 * For example, a latitude of 39.9 is stored as 39900000.
	 */
	private Integer startLatitude;
	private Integer startLongitude;
	private Integer endLatitude;
	private Integer endLongitude;
	private Long passengerId;
	private String passengerName;
	private String passengerPhone;
	private String contactPhone;
	private String replyerName;
	/** 调度费或总价，-1表示无 */
	private Integer price;
	/** 计价方式：0调度费 1总价 */
	private int priceMode;
	private String onlinePayment;
	private String forecastPrice;
	/** 预估里程，米 */
	private String forecastDistance;
	/** 乘车人数，"1"~"3"为拼车 */
	private String seatNum;
	/** 乘客出行次数 */
	private String bookNum;
	private int call_number;
	/** 1为指派订单 */
	private int ployType;
	private String audioName;
	private String timeLong;
	private String reason;
	private String cancellation_time;
	/** 评价：10差评 100满意 150非常满意 */
	private Integer evaluate;
	private String evaluateContent;
	private Integer taxiEvaluate;
	private String taxiEvaluateContent;
	private Integer points;
	private int plResult;
	private int isPlP;
	/**
	 * The field name must match the JSON key, because Gson maps keys to field names here.
	 */
	private int _PAYMENT_CHANNEL;
	/** 抢单剩余毫秒 */
	private long replyTimeout;
	private int count;
	/** 本客户端新拉取、尚未处理过的待抢订单 */
	private boolean newOrder;
	/** 已接订单列表中高亮显示 */
	private boolean highLight;

	/**
	 * Collections and lookups that rely on equals, such as indexOf or remove, find an order
	 * through any copy with the same id.
	 */
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Integer getBookType() { return bookType; }
	public void setBookType(Integer bookType) { this.bookType = bookType; }
	public Integer getBookState() { return bookState; }
	public void setBookState(Integer bookState) { this.bookState = bookState; }
	public Long getBookFlags() { return bookFlags; }
	public void setBookFlags(Long bookFlags) { this.bookFlags = bookFlags; }
	public Date getUseTime() { return useTime; }
	public String getStartAddress() { return startAddress; }
	public String getEndAddress() { return endAddress; }
	public Integer getStartLatitude() { return startLatitude; }
	public Integer getStartLongitude() { return startLongitude; }
	public Integer getEndLatitude() { return endLatitude; }
	public Integer getEndLongitude() { return endLongitude; }
	public Long getPassengerId() { return passengerId; }
	public String getPassengerName() { return passengerName; }
	public String getPassengerPhone() { return passengerPhone; }
	public String getContactPhone() { return contactPhone; }
	public String getReplyerName() { return replyerName; }
	public Integer getPrice() { return price; }
	public void setPrice(Integer price) { this.price = price; }
	public int getPriceMode() { return priceMode; }
	public String getOnlinePayment() { return onlinePayment; }
	public String getForecastPrice() { return forecastPrice; }
	public String getForecastDistance() { return forecastDistance; }
	public void setForecastDistance(String forecastDistance) { this.forecastDistance = forecastDistance; }
	public String getSeatNum() { return seatNum; }
	public String getBookNum() { return bookNum; }
	public int getCall_number() { return call_number; }
	public void setCall_number(int call_number) { this.call_number = call_number; }
	public int getPloyType() { return ployType; }
	public void setPloyType(int ployType) { this.ployType = ployType; }
	public String getAudioName() { return audioName; }
	public String getTimeLong() { return timeLong; }
	public void setTimeLong(String timeLong) { this.timeLong = timeLong; }
	public String getReason() { return reason; }
	public String getCancellation_time() { return cancellation_time; }
	public Integer getEvaluate() { return evaluate; }
	public void setEvaluate(Integer evaluate) { this.evaluate = evaluate; }
	public String getEvaluateContent() { return evaluateContent; }
	public Integer getTaxiEvaluate() { return taxiEvaluate; }
	public String getTaxiEvaluateContent() { return taxiEvaluateContent; }
	public Integer getPoints() { return points; }
	public int getPlResult() { return plResult; }
	public int getIsPlP() { return isPlP; }
	public int get_PAYMENT_CHANNEL() { return _PAYMENT_CHANNEL; }
	public long getReplyTimeout() { return replyTimeout; }
	public void setReplyTimeout(long replyTimeout) { this.replyTimeout = replyTimeout; }
	public void setCount(int count) { this.count = count; }
	public boolean isNewOrder() { return newOrder; }
	public void setNewOrder(boolean newOrder) { this.newOrder = newOrder; }
	public void setHighLight(boolean highLight) { this.highLight = highLight; }

	@Override
	public boolean equals(Object o) {
		// && binds tighter than ||, so this reads as: the same object, or another BookBean whose
		// non-null id equals this one's. Two copies fetched separately with id 42 are therefore
		// equal.
		return this == o || o instanceof BookBean && id != null && id.equals(((BookBean) o).id);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes.
		return id == null ? 0 : id.hashCode();
	}
}
