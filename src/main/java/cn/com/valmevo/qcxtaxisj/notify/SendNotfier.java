/*
 * Handles the server's acknowledgement of an uploaded location. It reads an int id from the start
 * of the message body and removes the saved location entry with that id.
 */
package cn.com.valmevo.qcxtaxisj.notify;

import cn.com.valmevo.qcxtaxisj.common.ReceiveMsgBean;
import cn.com.valmevo.qcxtaxisj.common.SocketUtil;
import cn.com.valmevo.qcxtaxisj.common.UdpMessageHandleListener;
import cn.com.valmevo.qcxtaxisj.service.MainService;

//发送位置提交成功
public class SendNotfier extends UdpMessageHandleListener {

	@Override
	public void handle(ReceiveMsgBean msg) {
		int uplocid = SocketUtil.toInt(msg.getBody(), 0);
		MainService.locationService.getSavedate().removeListForId(uplocid);
	}

}
