/*
 * Uploads one file by POST to Config.FILE_UPURL_MD as the multipart body field "file", and reports
 * the server's response text or a failure through Callback.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.text.TextUtils;

import cn.com.valmevo.qcxtaxisj.common.Config;

import com.xc.lib.xutils.HttpUtils;
import com.xc.lib.xutils.exception.HttpException;
import com.xc.lib.xutils.http.RequestParams;
import com.xc.lib.xutils.http.ResponseInfo;
import com.xc.lib.xutils.http.callback.RequestCallBack;
import com.xc.lib.xutils.http.client.HttpRequest;

import java.io.File;

public class FileUploadUtils {
	/**
	 * Created on the first upload and reused by later ones.
	 */
	public static HttpUtils http;
	public static void uploadFile(File file,
			final Callback<String> callback) {
		if (http == null)
			http = new HttpUtils(1000 * 60);
		RequestParams par = new RequestParams();
		par.addBodyParameter("file", file);

		http.send(HttpRequest.HttpMethod.POST, Config.FILE_UPURL_MD, par,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// An empty response body is reported as a failure; with no callback, every
						// response goes to onFailure, which then only logs.
						if (callback != null&&!TextUtils.isEmpty(arg0.result)){
							callback.onSucess(arg0.result);
						}else{
							onFailure(new HttpException(), "网络异常");
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						SysDeug.logD(" upload -> " + arg0);
						if (callback != null) {
							callback.onFailure(arg0);
						}

					}
					@Override
					public void onSuccessPre(ResponseInfo<String> arg0) {
					}
				});
	}

	/**
	 * onSucess receives the non-empty body text; onFailure gets the HttpException from the
	 * request, or a new one when the body was empty.
	 */
	public interface Callback<T> {
		void onSucess(T result);

		void onFailure(HttpException error);
	}
}
