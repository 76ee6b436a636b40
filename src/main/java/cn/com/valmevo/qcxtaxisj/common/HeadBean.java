package cn.com.valmevo.qcxtaxisj.common;

import java.nio.ByteBuffer;

/**
 * Header in front of every message to and from the server, over TCP (TcpClient) and UDP
 * (UdpChannelService) alike. 20 bytes, big-endian (network order):
 * <pre>
 * offset size field
 *  0     4    magic   0x21000000
 *  4     8    id      sender's id: the driver id (0 when none is known)
 * 12     4    msgId   message type: Const.TCP_ACTION for a TCP request/reply, Const.UDP_* over UDP
 * 16     4    length  byte count of the body that follows the header (the header not counted)
 * </pre>
 * Over TCP the body is UTF-8 JSON both ways; one request and one reply per connection, the reply
 * carrying the same header layout. Over UDP see UdpChannelService.
 */
public class HeadBean {
    public static final int MAGIC = 0x21000000;

    private static final int SIZE = 20;

    private int magic = MAGIC;

    private long id;

    private int msgId;

    private int length;

    public static int size() {
        return SIZE;
    }

    /**
     * Reads a header from the first size() bytes of buf.
     */
    public static HeadBean parseHead(byte[] buf) {
        ByteBuffer in = ByteBuffer.wrap(buf);
        HeadBean head = new HeadBean();
        head.magic = in.getInt();
        head.id = in.getLong();
        head.msgId = in.getInt();
        head.length = in.getInt();
        return head;
    }

    public byte[] toArrayBytes() {
        return ByteBuffer.allocate(SIZE).putInt(magic).putLong(id).putInt(msgId).putInt(length).array();
    }

    public int getMagic() {
        return magic;
    }

    /**
     * A null id (no driver yet) is sent as 0.
     */
    public void setId(Long id) {
        this.id = id == null ? 0 : id;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
