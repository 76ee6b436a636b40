package cn.com.valmevo.qcxtaxisj.common;

/**
 * A UDP message from the server: its message id (Const.UDP_*) and body bytes.
 */
public class ReceiveMsgBean {
    private final int msgId;

    private final byte[] body;

    public ReceiveMsgBean(int msgId, byte[] body) {
        this.msgId = msgId;
        this.body = body;
    }

    public int getMsgId() {
        return msgId;
    }

    public byte[] getBody() {
        return body;
    }
}
