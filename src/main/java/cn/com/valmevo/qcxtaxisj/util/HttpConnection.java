/*
 * Builds one HttpClient on the first call and returns the same instance afterward. Its connections
 * come from a pooling manager, so several threads can share the one client.
 */
package cn.com.valmevo.qcxtaxisj.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The app's shared HTTP client: pooled connections, safe for several threads, 20 s connect and
 * read timeouts.
 */
public class HttpConnection {
    private static HttpClient client;

    @SuppressWarnings("deprecation")
    public static synchronized HttpClient getHttpClient() {
        // The method is synchronized, so simultaneous first calls still create only one client.
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
            HttpConnectionParams.setSoTimeout(params, 20 * 1000);
            client = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
        }
        return client;
    }
}
