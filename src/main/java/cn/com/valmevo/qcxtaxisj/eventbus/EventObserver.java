/*
 * Callback that receives the data object passed to notifyObservers.
 */
package cn.com.valmevo.qcxtaxisj.eventbus;

public interface EventObserver {
	
	void update(Object data);
	
}
