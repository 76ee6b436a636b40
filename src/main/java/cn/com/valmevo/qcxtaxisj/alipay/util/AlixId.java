/*
 * Holds integer request identifiers, each offset from a shared zero base.
 */
package cn.com.valmevo.qcxtaxisj.alipay.util;

/**
 * 请求标识
 * 
 */
public final class AlixId {
	public static final int BASE_ID = 0;

	public static final int RQF_PAY = BASE_ID + 1;

	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
}
