/*
 * Top-up screen that only shows a notice and a back button. It sets RESULT_CANCELED before
 * building the view and never changes it, so the caller sees a cancel however the screen is left.
 */
package cn.com.valmevo.qcxtaxisj.three.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.BaseActivity;

/**
 * 账户充值：余额不足时打开。这里没有可用的在线支付服务，页面如实说明未支付，
 * 结果为 RESULT_CANCELED，余额不变。
 */
public class PayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		LinearLayout root = setContentWithHead("账户充值");
		// Converts 16 dp to pixels; at a density of 2.0 that is 32 px.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		TextView msg = new TextView(this);
		msg.setPadding(pad, pad, pad, pad);
		msg.setText("账户余额不足，充值后才能继续接单。\n在线支付服务当前不可用，未支付，账户余额没有变化。");
		root.addView(msg);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);
	}
}
