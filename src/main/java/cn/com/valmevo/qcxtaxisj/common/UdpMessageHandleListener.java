package cn.com.valmevo.qcxtaxisj.common;

/**
 * Handles the UDP messages of the message id it is registered for with
 * UdpChannelService.regMsgHandleListener. handle runs on the channel's receiving thread, not the
 * main thread.
 */
public abstract class UdpMessageHandleListener {
    public abstract void handle(ReceiveMsgBean msg);
}
