/*
 * Single-method callback that hands back one integer result.
 */
package cn.com.valmevo.qcxtaxisj.interfaces;

public interface OrderDialogListener {
    void resultCallback(int result);
}
