/*
 * Generic callback that delivers a result together with one extra value.
 */
package cn.com.valmevo.qcxtaxisj.interfaces;

/**
 *《工厂方法》接口
 *
 * 可把生产器放在这个接口里
 */
public interface IProduct<T,V> {
	void resultCall(T result,V extra);
}
