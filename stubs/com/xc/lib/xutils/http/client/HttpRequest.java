/* Stand-in for xUtils' HttpRequest (library not available here): only holds the HttpMethod names that
 * HttpUtils.send takes. */
package com.xc.lib.xutils.http.client;

/** 请求方式。 */
public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
