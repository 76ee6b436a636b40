/*
 * Checked exception carrying a message plus public errorCode and errorMsg fields, which keep their
 * defaults until assigned.
 */
package cn.com.valmevo.qcxtaxisj.common;

public class ETException extends Exception {
    public int errorCode;

    public String errorMsg;

    public ETException(String detailMessage) {
        super(detailMessage);
    }
}
