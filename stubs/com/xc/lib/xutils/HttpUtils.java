/* Stand-in for xUtils' HttpUtils (library not available here): sends the request over HttpURLConnection on
 * a background thread (file fields as multipart/form-data) and reports to the RequestCallBack on the main
 * thread. */
package com.xc.lib.xutils;

import android.os.Handler;
import android.os.Looper;

import com.xc.lib.xutils.exception.HttpException;
import com.xc.lib.xutils.http.RequestParams;
import com.xc.lib.xutils.http.ResponseInfo;
import com.xc.lib.xutils.http.callback.RequestCallBack;
import com.xc.lib.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** HTTP 请求工具。 */
public class HttpUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final int timeout;

	/** @param timeout connect and read timeout in milliseconds */
	public HttpUtils(int timeout) {
		this.timeout = timeout;
	}

	/** The body is read as UTF-8 text; a status of 300 or more is reported through onFailure. */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// Each call starts a thread of its own in this stub, whereas xUtils runs its requests on a
		// shared thread pool.
		new Thread() {
			@Override
			public void run() {
				try {
					@SuppressWarnings("unchecked")
					final ResponseInfo<T> info = new ResponseInfo<T>((T) request(method, url, params));
					callBack.onSuccessPre(info);
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (final IOException e) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				String boundary = "----xc" + System.currentTimeMillis();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				if (params != null) {
					for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"; filename=\"" + e.getValue().getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						InputStream in = new FileInputStream(e.getValue());
						copy(in, out);
						in.close();
						out.write("\r\n".getBytes("UTF-8"));
					}
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// As in xUtils, only a status below 300 counts as success, but here the status reaches
			// onFailure only as text in the IOException message.
			if (code >= 300) {
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, body);
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1; ) {
			out.write(buf, 0, n);
		}
	}
}
