/* Stand-in for iFlytek's ErrorCode (speech engine SDK, not available here): the result code InitListener receives. */
package com.iflytek.cloud;

/** 讯飞错误码：引擎启动成功为 SUCCESS，其它值为失败。 */
public class ErrorCode {
	public static final int SUCCESS = 0;
}
