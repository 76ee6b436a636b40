package cn.com.valmevo.qcxtaxisj.common;

import android.os.SystemClock;

import cn.com.valmevo.qcxtaxisj.net.util.CloseUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * SNTP client (RFC 4330): one request to a time server's UDP port 123, giving the server's current
 * time corrected for the round trip.
 */
public class SntpClient {
    private static final int NTP_PORT = 123;

    private static final int PACKET_SIZE = 48;

    /** Seconds from 1900-01-01 (NTP era) to 1970-01-01. */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private long ntpTime;

    /**
     * Returns true when the server answered within timeout ms; getNtpTime then holds its time.
     */
    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            InetAddress address = InetAddress.getByName(host);
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            byte[] buf = new byte[PACKET_SIZE];
            // LI 0, version 3, mode 3 (client)
            buf[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buf, 40, requestTime);
            socket.send(new DatagramPacket(buf, buf.length, address, NTP_PORT));
            DatagramPacket response = new DatagramPacket(buf, buf.length);
            socket.receive(response);
            long responseTime = requestTime + (SystemClock.elapsedRealtime() - requestTicks);
            // mode 4: server
            if ((buf[0] & 0x7) != 4) {
                return false;
            }
            long originateTime = readTimeStamp(buf, 24);
            long receiveTime = readTimeStamp(buf, 32);
            long transmitTime = readTimeStamp(buf, 40);
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + clockOffset;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            CloseUtil.closeQuietly(socket);
        }
    }

    /**
     * Server time in ms since 1970 at the moment the answer arrived.
     */
    public long getNtpTime() {
        return ntpTime;
    }

    /** NTP timestamp: 32-bit seconds since 1900, then 32-bit fraction of a second. */
    private static long readTimeStamp(byte[] buf, int offset) {
        ByteBuffer in = ByteBuffer.wrap(buf);
        long seconds = in.getInt(offset) & 0xFFFFFFFFL;
        long fraction = in.getInt(offset + 4) & 0xFFFFFFFFL;
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000L / 0x100000000L;
    }

    private static void writeTimeStamp(byte[] buf, int offset, long time) {
        long seconds = time / 1000 + OFFSET_1900_TO_1970;
        long fraction = time % 1000 * 0x100000000L / 1000;
        ByteBuffer.wrap(buf).putInt(offset, (int) seconds).putInt(offset + 4, (int) fraction);
    }
}
