/*
 * Answers server requests to read or write one remote configuration value. A UDP message body is
 * parsed as UTF-8 JSON. Only "type" 1 is handled, and that JSON is echoed back under the same
 * message id. Any other type, or a parse failure, sends no reply.
 */
package cn.com.valmevo.qcxtaxisj.notify;

import cn.com.valmevo.qcxtaxisj.common.ConfigRemote;
import cn.com.valmevo.qcxtaxisj.common.ReceiveMsgBean;
import cn.com.valmevo.qcxtaxisj.common.SendMsgBean;
import cn.com.valmevo.qcxtaxisj.common.UdpMessageHandleListener;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.util.ETLog;

import org.json.JSONObject;

/**
 * 设备参数远程获取、设置
 *
 */
public class ParamNotifier extends UdpMessageHandleListener {

	MainService ctx;
	public ParamNotifier(MainService ctx) {
		this.ctx = ctx;
	}

	@Override
	public void handle(ReceiveMsgBean msg) {
		try {
			byte[] buf = msg.getBody();
			String json = new String(buf, "UTF-8");//获取服务端信息
			JSONObject jobj = new JSONObject(json);
			ETLog.d("ParamNotifier", "handle:"+jobj);
			// A missing "type", "key" or "op" throws, and the catch swallows it, so the request
			// gets no reply.
			int type = jobj.getInt("type");
			if(type == 1){
				String key = jobj.getString("key");
				String op = jobj.getString("op");
				if("get".equals(op)){
					Object val = ConfigRemote.get(key, "");
					// The value is stored as a string, with "" as the default, so an unset key
					// comes back as an empty string rather than being omitted.
					jobj.put("value", String.valueOf(val));
				}
				else if("set".equals(op)){
					String val = jobj.getString("value");
					ConfigRemote.set(key, val);
				}
				// The reply is the request object itself, amended in place, so an unknown op is
				// echoed unchanged.
				MainService.udpChannelService.sendMessage(new SendMsgBean(msg.getMsgId(), jobj.toString().getBytes("utf-8")));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
