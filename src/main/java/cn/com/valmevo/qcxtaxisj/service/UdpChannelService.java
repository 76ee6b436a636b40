package cn.com.valmevo.qcxtaxisj.service;

import android.util.Log;

import cn.com.valmevo.qcxtaxisj.common.Config;
import cn.com.valmevo.qcxtaxisj.common.HeadBean;
import cn.com.valmevo.qcxtaxisj.common.ReceiveMsgBean;
import cn.com.valmevo.qcxtaxisj.common.SendMsgBean;
import cn.com.valmevo.qcxtaxisj.common.UdpMessageHandleListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The app's UDP channel to the server at Config.SERVER_IP:Config.SERVER_UDP_PORT (read for each
 * packet, so a changed address takes effect at once).
 * <p>
 * Packet format, both ways, one message per datagram: the 20-byte HeadBean header (big-endian
 * int32 magic 0x21000000, int64 id, int32 msgId, int32 length), then length bytes of body.
 * Outgoing packets carry the driver id given to start(id); the server may put anything in id, it
 * is not read. Packets with another magic or shorter than header plus length are dropped.
 * <p>
 * Bodies by msgId (Const), ints written with SocketUtil.toHH (big-endian):
 * <ul>
 * <li>UDP_LOCATION_UP (0xff01), to the server: position report every 9 s, int32 lng*1e6,
 * lat*1e6, 0xFF, TaxiState.state, cityId, Driver.state, the token's last 4 characters (as
 * their 4 ASCII bytes), speed*1000, 1 GPS / 2 network fix, radius*1000, direction*1000;
 * heartbeat (UtilData.sendHeartBeat): lng, lat (0, 0 in state 1, absent in states other than 0
 * and 1), 255, state, cityId.</li>
 * <li>UDP_TAXI_TRACK_UP (0xff02), to the server: int32 upload id, then per point int32 lng,
 * lat, speed, type, radius, direction and the time (dateBean.getNewtime, ms). From the server:
 * the ack, int32 upload id, which drops that batch.</li>
 * <li>From the server, UTF-8 JSON: UDP_IMMEDIATE_BOOK (0xff0003) {"id","bookId","ployType"},
 * UDP_BOOK_STATE_CHANGED (0xff0007) {"id","bookId","bookState","bookFlags"},
 * UDP_MESSAGE (0xff0010) a message (MsgBean JSON), UDP_REMIND_MESSAGE (0xff0011) any body,
 * UDP_BLACK_NOTIFY (0xff0012) {"state"}, UDP_PARAM (0xf01010) {"type":1,"key","op":"get"|"set",
 * "value"}.</li>
 * <li>Answers to the server: UDP_NOTIFY_ECHO (0xff0008) {"id"} for book pushes; UDP_MESSAGE and
 * UDP_REMIND_MESSAGE echoed unchanged; UDP_PARAM answered with the JSON plus "value".</li>
 * </ul>
 * The server learns the driver's address from the packets it receives and pushes to it.
 * Received messages go to the listener registered for their msgId, on the receiving thread.
 * Messages given to sendMessage queue until start and are sent in order by a sending thread.
 */
public class UdpChannelService {
    private static final String TAG = UdpChannelService.class.getSimpleName();

    private final Map<Integer, UdpMessageHandleListener> listeners = new ConcurrentHashMap<Integer, UdpMessageHandleListener>();

    private final BlockingQueue<SendMsgBean> outbox = new LinkedBlockingQueue<SendMsgBean>();

    private DatagramSocket socket;

    private Thread sender;

    private long id;

    public void regMsgHandleListener(Integer msgId, UdpMessageHandleListener listener) {
        listeners.put(msgId, listener);
    }

    public void unregMsgHandleListener(Integer msgId) {
        listeners.remove(msgId);
    }

    /**
     * Queues msg; it is sent by the sending thread once the channel is started.
     */
    public void sendMessage(SendMsgBean msg) {
        outbox.offer(msg);
    }

    /**
     * Opens a socket on a free local port and starts the sending and receiving threads.
     */
    public synchronized void start(long id) throws SocketException {
        this.id = id;
        final DatagramSocket s = new DatagramSocket();
        socket = s;
        sender = new Thread("udp-send") {
            @Override
            public void run() {
                try {
                    while (true) {
                        send(s, outbox.take());
                    }
                } catch (InterruptedException e) {
                    Log.d(TAG, "sender stopped");
                }
            }
        };
        sender.start();
        new Thread("udp-receive") {
            @Override
            public void run() {
                byte[] buf = new byte[64 * 1024];
                while (!s.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        s.receive(packet);
                        dispatch(Arrays.copyOfRange(buf, 0, packet.getLength()));
                    } catch (Exception e) {
                        if (!s.isClosed()) {
                            Log.w(TAG, "receive", e);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Closes the socket and ends both threads; messages still queued stay queued.
     */
    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (sender != null) {
            sender.interrupt();
            sender = null;
        }
    }

    private void send(DatagramSocket s, SendMsgBean msg) {
        try {
            HeadBean head = new HeadBean();
            head.setId(id);
            head.setMsgId(msg.getMsgId());
            head.setLength(msg.getBody().length);
            byte[] data = ByteBuffer.allocate(HeadBean.size() + msg.getBody().length)
                    .put(head.toArrayBytes()).put(msg.getBody()).array();
            s.send(new DatagramPacket(data, data.length, InetAddress.getByName(Config.SERVER_IP),
                    Config.SERVER_UDP_PORT));
        } catch (Exception e) {
            Log.w(TAG, "send " + msg.getMsgId(), e);
        }
    }

    private void dispatch(byte[] data) {
        if (data.length < HeadBean.size()) {
            return;
        }
        HeadBean head = HeadBean.parseHead(data);
        int length = head.getLength();
        if (head.getMagic() != HeadBean.MAGIC || length < 0 || length > data.length - HeadBean.size()) {
            Log.w(TAG, "bad packet dropped");
            return;
        }
        UdpMessageHandleListener listener = listeners.get(head.getMsgId());
        if (listener == null) {
            Log.d(TAG, "no listener for " + head.getMsgId());
            return;
        }
        listener.handle(new ReceiveMsgBean(head.getMsgId(),
                Arrays.copyOfRange(data, HeadBean.size(), HeadBean.size() + length)));
    }
}
