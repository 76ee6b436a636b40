/*
 * Interface of three callbacks, each given an id and an int result; the two fail variants also
 * receive the exception.
 */
package cn.com.valmevo.qcxtaxisj.common;

public  interface SendCallback {
	public void success(Long id,int result);
	public void fail(Long id,int result,Exception e);
	public void failevery(Long id,int result,Exception e);
}
