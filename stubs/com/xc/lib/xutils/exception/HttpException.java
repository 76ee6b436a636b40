/* Stand-in for xUtils' HttpException (library not available here): the failure HttpUtils reports, an HTTP
 * error status or the I/O error behind it. */
package com.xc.lib.xutils.exception;

/** 网络请求异常。 */
public class HttpException extends Exception {

	public HttpException() {
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
