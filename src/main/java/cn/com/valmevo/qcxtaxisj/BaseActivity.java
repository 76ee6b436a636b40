/*
 * Activity base class that adds a single, lazily created loading dialog and a helper that builds a
 * vertical page with a head bar entirely in code.
 */
package cn.com.valmevo.qcxtaxisj;

import android.content.Intent;
import android.widget.LinearLayout;

import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.widget.MyLoadingDialog;

/**
 * Activity基类：BaseFragmentActivity（self、"finish" 事件、动画和语音开关、亮屏）加上加载框。
 * session 由用到它的子类自己打开和关闭。
 */
public class BaseActivity extends BaseFragmentActivity {
	protected Intent intent;
	protected SessionAdapter session;
	private MyLoadingDialog loading;

	public void showLoadingDialog(String msg) {
		// One dialog per activity is created on first use and reused afterwards, so repeated calls
		// only change its text.
		if (loading == null) {
			loading = new MyLoadingDialog(this);
		}
		loading.showWithText(msg);
	}

	public void cancelLoadingDialog() {
		// Dismissing only when the dialog is showing makes it safe to call this before any dialog
		// exists or more than once.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	/**
	 * 用代码搭页面：竖直的根布局，顶上是带返回的标题栏，设为内容后返回根布局供加入其余控件。
	 */
	protected LinearLayout setContentWithHead(CharSequence title) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		HeadView head = new HeadView(this);
		head.setTitle(title);
		// The head bar's right button is hidden; the caller adds the rest of the page to the
		// returned root.
		head.hiddenRightButton();
		root.addView(head);
		setContentView(root);
		return root;
	}
}
