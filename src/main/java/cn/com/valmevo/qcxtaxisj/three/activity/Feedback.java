/*
 * Feedback screen built in code: a multi-line text box and a submit button under a header. A tap
 * trims the text and rejects empty input. Otherwise it shows a loading dialog and sends the text
 * with TaxiData.suggestApp on a background thread through AsyncUtil.goAsync. The callback then
 * toasts the outcome on the main thread and dismisses the dialog.
 */
package cn.com.valmevo.qcxtaxisj.three.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.valmevo.qcxtaxisj.BaseActivity;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.datas.TaxiData;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;

import java.util.concurrent.Callable;

/**
 * 意见反馈：填写内容后以 suggestAction/suggestApp（TaxiData.suggestApp）提交，成功后关闭。
 */
public class Feedback extends BaseActivity implements View.OnClickListener {
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = setContentWithHead("意见反馈");
		content = new EditText(this);
		content.setHint("请输入您的意见或建议");
		content.setGravity(Gravity.TOP);
		content.setMinLines(6);
		root.addView(content);
		Button submit = new Button(this);
		submit.setText("提交");
		submit.setOnClickListener(this);
		root.addView(submit);
	}

	@Override
	public void onClick(View v) {
		// Trimming means input made only of spaces or line breaks counts as empty and is not sent.
		final String text = content.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			ToastUtil.show(self, "请输入反馈内容");
			return;
		}
		showLoadingDialog("正在提交");
		AsyncUtil.goAsync(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Runs off the main thread; an exception thrown here reaches error below instead
				// of handle.
				return new TaxiData().suggestApp(text);
			}
		}, new LoadCallback<Boolean>() {
			@Override
			public void handle(Boolean param) {
				ToastUtil.show(self, "提交成功，感谢您的反馈");
				finish();
			}

			@Override
			public void error(Throwable e) {
				super.error(e);
				ToastUtil.show(self, "提交失败，请稍后再试");
			}

			@Override
			public void complete() {
				// AsyncUtil calls complete after either handle or error, so the loading dialog is
				// dismissed on success and on failure alike.
				super.complete();
				cancelLoadingDialog();
			}
		});
	}
}
