package cn.com.valmevo.qcxtaxisj.bean;

/**
 * 推送给司机的消息：正文、可选链接（"app://类名"打开应用内页面，否则为网页地址）与已读标记。
 */
public class MsgBean {
	private Long id;
	private String body;
	private String url;
	private boolean read;

	public Long getId() {
		return id;
	}

	public String getBody() {
		return body;
	}

	public String getUrl() {
		return url;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
