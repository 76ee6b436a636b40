/*
 * Builds the page in code under a titled head bar. It reads the serialized route node from the
 * intent and shows its name and coordinates as text, with a notice that route guidance is not
 * provided.
 */
package cn.com.valmevo.qcxtaxisj;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

/**
 * 导航诱导页面：BaiDuNaviUtil 算路成功后打开，extra "routePlanNode" 是路线的起点。
 * 导航引擎在这里是替身，不做语音和路线诱导，页面只显示起点。
 */
public class BNDemoGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = setContentWithHead("导航");
		BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra("routePlanNode");
		TextView text = new TextView(this);
		// 16dp converted to pixels, for example 32px at density 2.0.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		// The extra is missing when the page is opened without a route; a fallback message is
		// shown instead.
		if (node == null) {
			text.setText("没有导航路线");
		} else {
			text.setText("起点：" + node.getName() + "\n经度 " + node.getLongitude() + "，纬度 "
					+ node.getLatitude() + "\n导航引擎不可用，不提供路线诱导。");
		}
		root.addView(text);
	}
}
