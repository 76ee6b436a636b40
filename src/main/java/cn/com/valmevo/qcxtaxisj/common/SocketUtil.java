package cn.com.valmevo.qcxtaxisj.common;

import java.nio.ByteBuffer;

/**
 * Byte order helpers for the server's binary fields: network order, high byte first
 * (toHH(0x01020304) is {1, 2, 3, 4}).
 */
public class SocketUtil {
    public static byte[] toHH(int n) {
        return ByteBuffer.allocate(4).putInt(n).array();
    }

    public static byte[] toHH(long n) {
        return ByteBuffer.allocate(8).putLong(n).array();
    }

    /**
     * Reads the 4 bytes at offset, high byte first.
     */
    public static int toInt(byte[] b, int offset) {
        return ByteBuffer.wrap(b).getInt(offset);
    }
}
