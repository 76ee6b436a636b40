package cn.com.valmevo.qcxtaxisj.common;

/**
 * A UDP message to the server: its message id (Const.UDP_*) and body bytes.
 */
public class SendMsgBean {
    private final int msgId;

    private final byte[] body;

    public SendMsgBean(int msgId, byte[] body) {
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
