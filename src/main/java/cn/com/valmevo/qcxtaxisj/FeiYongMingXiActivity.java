/*
 * Sends a getPrice request for the order in extra "bookid" and shows a loading dialog while it
 * runs. On an error code of 0, each fee in FEES that is present in "data" becomes a text row,
 * followed by a total row. Amounts arrive in cents and are shown in yuan.
 */
package cn.com.valmevo.qcxtaxisj;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import org.json.JSONObject;

/**
 * 费用明细：按 extra "bookid" 以 receivedAction/getPrice 取订单费用，逐项列出（金额单位为分）和合计。
 */
public class FeiYongMingXiActivity extends BaseActivity {
	/** 费用字段及名称，只列出应答中有的 */
	private static final String[][] FEES = { { "qbj", "起步价" }, { "lcf", "里程费" },
			{ "dsf", "低速费" }, { "ytf", "远途费" }, { "yjf", "夜间费" }, { "glf", "过路费" },
			{ "tcf", "停车费" }, { "qtf", "其他费用" }, { "gsf", "公司费" } };
	private LinearLayout root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = setContentWithHead("费用明细");
		showLoadingDialog("数据加载中...");
		try {
			JSONObject jo = new JSONObject();
			jo.put("action", "receivedAction");
			jo.put("method", "getPrice");
			// When the extra is missing, -1 is sent as the order id.
			jo.put("orderId", getIntent().getLongExtra("bookid", -1));
			jo.put("taxiId", TaxiState.Driver.id);
			XTCPUtil.send(jo, new XTCPUtil.SimpleTcpCallback() {
				@Override
				public void onSuc(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// An error code of 0 means success; any other value only shows a toast.
						if (json.getInt("error") == 0) {
							showFees(json.getJSONObject("data"));
						} else {
							ToastUtil.show(self, "获取费用明细失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onComplete() {
					super.onComplete();
					// The dialog is closed here rather than in onSuc, so it also closes when the
					// response is not a success.
					cancelLoadingDialog();
				}
			});
		} catch (Exception e) {
			// If building the request fails, nothing is sent and the dialog must be closed here.
			e.printStackTrace();
			cancelLoadingDialog();
		}
	}

	private void showFees(JSONObject data) {
		int total = 0;
		for (String[] fee : FEES) {
			// Fees missing from the response get no row and add nothing to the total; a present
			// but non-numeric value counts as 0.
			if (data.has(fee[0])) {
				int cents = data.optInt(fee[0]);
				total += cents;
				addRow(fee[1], cents);
			}
		}
		// The total row always appears, showing 0.00元 when no fee is present.
		addRow("合计", total);
	}

	private void addRow(String name, int cents) {
		TextView row = new TextView(this);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		// 1250 cents becomes 1250 / 100.0 = 12.5, formatted as "12.50元".
		row.setText(name + "：" + String.format("%.2f", cents / 100.0) + "元");
		root.addView(row);
	}
}
