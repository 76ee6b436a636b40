package cn.com.valmevo.qcxtaxisj.net.util;

import android.util.Log;

import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;

/**
 * Feeds data shipped with the app (e.g. the raw city list) to the same callback shape as a server
 * request, so a handler can read it like a reply.
 */
public class TcpClientUtil {
    public interface XNetCallback {
        void onStart();

        void onSuc(Object result) throws JSONException;

        void onComplete();

        void error(Throwable e, int errorcode);
    }

    /**
     * On the main thread, after the current main thread work (so the caller can finish setting up
     * first): onStart, onSuc with a UTF-8 BufferedReader over in, or error(e, -1) if that throws,
     * then onComplete. The stream is closed afterwards. id names the request in the log.
     */
    public static void localDataReader(final long id, InputStream in, final XNetCallback callback) {
        AsyncUtil.handle(new LoadCallback<InputStream>() {
            @Override
            public void handle(InputStream stream) {
                Log.d("TcpClientUtil", "localDataReader:" + id);
                callback.onStart();
                try {
                    callback.onSuc(new BufferedReader(new InputStreamReader(stream, "UTF-8")));
                } catch (Exception e) {
                    callback.error(e, -1);
                } finally {
                    CloseUtil.closeQuietly(stream);
                    callback.onComplete();
                }
            }
        }, in);
    }
}
