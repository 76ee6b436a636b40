/*
 * Callback delivering a location result together with an accompanying service object.
 */
package cn.com.valmevo.qcxtaxisj.interfaces;

public interface GeneServicesListener<T,V> {
	void backLocationResult(T result,V mBookSer);
}
