/*
 * One evaluation row parsed by Gson, with each field tied to its upper-case JSON key through
 * @SerializedName.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 乘客对订单的一条评价（getSuggestByUserId 的 datas 元素）。
 * value：10 差评，100 满意，150 非常满意。日期由 DateAdapter 解析。
 */
public class BookEvaluate {

	@SerializedName("_SUGGESTER_ID")
	private Long suggesterId;
	@SerializedName("_CREATE_TIME")
	private Date createDate;
	@SerializedName("_CONTENT")
	private String content;
	/**
	 * Left at 0 when the key is absent, since Gson keeps the field's default value.
	 */
	@SerializedName("_EVALUATE")
	private int value;

	public Long getSuggesterId() {
		return suggesterId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public String getContent() {
		return content;
	}

	public int getValue() {
		return value;
	}
}
