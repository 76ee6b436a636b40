/*
 * Lets the user pick a bank from a fixed list and returns the choice to the calling activity. The
 * list built in getYinHang feeds YinHangAdapter. A tap sends the chosen bank's name back as the
 * activity result and closes the screen.
 */
package cn.com.valmevo.qcxtaxisj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.com.valmevo.qcxtaxisj.adapter.YinHangAdapter;
import cn.com.valmevo.qcxtaxisj.bean.YinHangBean;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;

import java.util.ArrayList;
import java.util.List;

public class KaiHuHangActivity extends BaseActivity {

	private HeadView headView;
	private ListView listview;

	private YinHangAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_kaihuhang);
		initHead();
		init();
	}

	private void initHead() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("银行选择");
		headView.setRightIcon(0);
	}

	private void init() {
		listview = (ListView) findViewById(R.id.listview);
		adapter = new YinHangAdapter(this, getYinHang());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the bank name goes back to the caller, under the "name" extra with
				// RESULT_OK; the numeric id is not returned.
				YinHangBean bean = (YinHangBean) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("name", bean.getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Builds eleven banks with ids 1 to 11 in display order; the list is rebuilt each time it is
	 * called.
	 */
	private List<YinHangBean> getYinHang() {
		List<YinHangBean> usual = new ArrayList<YinHangBean>();
		usual.add(new YinHangBean(1, "中国工商银行"));
		usual.add(new YinHangBean(2, "中国农业银行"));
		usual.add(new YinHangBean(3, "中国银行"));
		usual.add(new YinHangBean(4, "中国建设银行"));
		usual.add(new YinHangBean(5, "中国交通银行"));
		usual.add(new YinHangBean(6, "中国招商银行"));
		usual.add(new YinHangBean(7, "中信银行"));
		usual.add(new YinHangBean(8, "上海浦发银行"));
		usual.add(new YinHangBean(9, "民生银行"));
		usual.add(new YinHangBean(10, "兴业银行"));
		usual.add(new YinHangBean(11, "中国平安银行"));
		return usual;
	}
}
