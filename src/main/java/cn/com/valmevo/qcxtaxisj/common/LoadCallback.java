/*
 * Callback variant adding an onStart hook that does nothing unless overridden.
 */
package cn.com.valmevo.qcxtaxisj.common;

public abstract class LoadCallback<T> extends Callback<T> {
    public void onStart() { }
}
