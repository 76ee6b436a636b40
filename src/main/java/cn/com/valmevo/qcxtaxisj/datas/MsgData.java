/*
 * Sends msgAction requests from background callables given to AsyncUtil.goAsync, always for the
 * current driver id. It relies on BookData.send, which logs the request and reply and throws an
 * ETException with the server's code and message when error is non-zero. Callers page through
 * messages by offset.
 */
package cn.com.valmevo.qcxtaxisj.datas;

import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.bean.MsgBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.XGsonUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 消息数据：向服务器（msgAction）分页取消息、标记已读，结果在回调里返回。
 */
public class MsgData {

	/** 每页条数 */
	private static final int PAGE_SIZE = 10;

	/**
	 * 取一页消息。
	 *
	 * @param startId 起始位置，即已取到的条数
	 * @param type 1系统消息，2个人消息
	 */
	public void getMsgList(final int startId, final int type, LoadCallback<List<MsgBean>> callback) {
		AsyncUtil.goAsync(new Callable<List<MsgBean>>() {
			@Override
			public List<MsgBean> call() throws Exception {
				JSONObject param = new JSONObject();
				param.put("action", "msgAction");
				param.put("method", "getMsgList");
				param.put("taxiId", TaxiState.Driver.id);
				param.put("type", type);
				// startId is an offset, not a message id. After one full page the next request
				// passes 10.
				param.put("startId", startId);
				param.put("size", PAGE_SIZE);
				// A missing msgList array makes getJSONArray throw, which ends the task with an
				// error like a server refusal.
				return XGsonUtil.getListFromJson(false,
						BookData.send(param).getJSONArray("msgList").toString(), MsgBean.class);
			}
		}, callback);
	}

	/** 把消息标记为已读。 */
	public void makeRead(final Long id, LoadCallback<Boolean> callback) {
		AsyncUtil.goAsync(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JSONObject param = new JSONObject();
				param.put("action", "msgAction");
				param.put("method", "makeRead");
				param.put("taxiId", TaxiState.Driver.id);
				param.put("id", id);
				// The reply body is ignored. A failure throws from send, so the callback only ever
				// receives true.
				BookData.send(param);
				return true;
			}
		}, callback);
	}
}
