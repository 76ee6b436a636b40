package cn.com.valmevo.qcxtaxisj.net.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing streams and sockets without caring about failures.
 */
public class CloseUtil {
    /**
     * Does nothing for null; an IOException from close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
