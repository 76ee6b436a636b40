/*
 * Handles a reservation reminder pushed over UDP. Each message is acknowledged at once by echoing
 * its id and body. A spoken prompt and a system-alert confirm dialog are then posted through a
 * Handler.
 */
package cn.com.valmevo.qcxtaxisj.notify;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.common.ReceiveMsgBean;
import cn.com.valmevo.qcxtaxisj.common.SendMsgBean;
import cn.com.valmevo.qcxtaxisj.common.UdpMessageHandleListener;
import cn.com.valmevo.qcxtaxisj.dialog.MyDialog;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.util.SysDeug;
import cn.com.valmevo.qcxtaxisj.widget.CommonDialog;

/**
 * 推送预约弹框
 *
 */
public class YuYueAlertNotifier extends UdpMessageHandleListener {

	MainService ctx;
	public YuYueAlertNotifier(MainService ctx) {
		this.ctx = ctx;
	}

	@Override
	public void handle(ReceiveMsgBean msg) {
		SysDeug.logD("收到预约推送提醒 -------- >");
		// The dialog work goes through the handler rather than running inline, so it happens on
		// the Looper thread the handler was created on.
		handler.sendEmptyMessage(0);
		MainService.udpChannelService.sendMessage(new SendMsgBean(msg.getMsgId(), msg.getBody()));
	}
	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs this notifier, so
	 * construction must happen on a thread that has one.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			TaxiApp.getPlayer().playVoice("您的预约订单半小时后开始咯！");
			CommonDialog dialog = MyDialog.comfirm(TaxiApp.getInstance(),
					"您的预约单", "半小时后开始咯！",
					new MyDialog.SureCallback(),
					false, false, true);
			dialog.setRightTxt("好的");
			// The window type lets the dialog appear from the application context without an
			// Activity. The dialog cannot be dismissed by touching outside it.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return false;
		}
	});
}
