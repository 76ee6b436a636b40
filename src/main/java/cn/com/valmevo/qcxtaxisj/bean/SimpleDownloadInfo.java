/*
 * Mutable title and progress pair for a download, with a state field starting at 0.
 */
package cn.com.valmevo.qcxtaxisj.bean;

public class SimpleDownloadInfo {
	public int state = 0;
	public String title;
	public int progress;
	
	public SimpleDownloadInfo(String _title, int _progress) {
		super();
		this.title = _title;
		this.progress = _progress;
	}
}
