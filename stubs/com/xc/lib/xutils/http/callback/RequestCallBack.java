/* Stand-in for xUtils' RequestCallBack (library not available here): the outcome of an HttpUtils request. */
package com.xc.lib.xutils.http.callback;

import com.xc.lib.xutils.exception.HttpException;
import com.xc.lib.xutils.http.ResponseInfo;

/** 请求回调：onSuccess/onFailure 在主线程调用。 */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/** Called on the request thread with the response, before onSuccess is posted to the main thread. */
	public void onSuccessPre(ResponseInfo<T> responseInfo) {
	}
}
