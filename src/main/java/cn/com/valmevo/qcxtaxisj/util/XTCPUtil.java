package cn.com.valmevo.qcxtaxisj.util;

import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.TcpClient;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous JSON request to the server (Config.SERVER_IP:SERVER_TCP_PORT) through TcpClient,
 * the token attached when one is held. Callbacks run on the main thread: onStart, then onSuc with
 * the reply's JSON text or error, then onComplete. Error codes: -1 the request failed
 * (connection, timeout, bad frame), -2 onSuc threw a JSONException on the reply.
 */
public class XTCPUtil {
    public interface XNetCallback {
        void onStart();

        void onSuc(String result) throws JSONException;

        void onComplete();

        void error(Throwable e, int errorcode);
    }

    /**
     * XNetCallback whose onStart, onComplete and error do nothing but log the error.
     */
    public static abstract class SimpleTcpCallback implements XNetCallback {
        @Override
        public void onStart() { }

        @Override
        public void onComplete() { }

        @Override
        public void error(Throwable e, int errorcode) {
            ETLog.e("XTCPUtil", "error " + errorcode + ": " + e);
        }
    }

    /**
     * Sends under the logged-in driver's id (0 before login).
     */
    public static void send(JSONObject param, XNetCallback callback) {
        request(TaxiState.Driver.id, param, callback);
    }

    public static void send(long id, JSONObject param, XNetCallback callback) {
        request(id, param, callback);
    }

    private static void request(final Long id, final JSONObject param, final XNetCallback callback) {
        AsyncUtil.goAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return TcpClient.sendActionString(id, param);
            }
        }, new LoadCallback<String>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void handle(String result) {
                try {
                    callback.onSuc(result);
                } catch (JSONException e) {
                    callback.error(e, -2);
                }
            }

            @Override
            public void error(Throwable e) {
                callback.error(e, -1);
            }

            @Override
            public void complete() {
                callback.onComplete();
            }
        });
    }
}
