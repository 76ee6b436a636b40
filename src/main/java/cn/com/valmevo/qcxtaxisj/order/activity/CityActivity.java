/*
 * Loads the city rows from MapUtil, lists their names, and optionally shows the located city as a
 * row above the list. Picking a list row or a matching located city calls select. select
 * broadcasts the city within this app's package and closes the screen. The session opened in
 * onCreate is closed in onDestroy.
 */
package cn.com.valmevo.qcxtaxisj.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.BaseActivity;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.util.MapUtil;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择：列出 raw/city 中的城市（每行 id,省,城市名,纬度,经度,简称,类型），extra "dingweiname" 为定位到的城市。
 * 选中后以广播 "com.book.cityaction" 送出 id、name 和车牌前缀 carNumber（按城市所在省份，如“黔”），然后关闭。
 */
public class CityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private final List<String[]> cities = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = setContentWithHead("城市选择");
		session = new SessionAdapter(this);
		List<String> names = new ArrayList<String>();
		cities.addAll(MapUtil.readCities(this));
		for (String[] city : cities) {
			// names is built in the same order as cities, so a list position indexes cities
			// directly.
			names.add(city[2]);
		}
		final String located = getIntent().getStringExtra("dingweiname");
		if (!TextUtils.isEmpty(located)) {
			TextView locView = new TextView(this);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			locView.setPadding(pad, pad, pad, pad);
			locView.setText("定位城市：" + located);
			locView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 定位城市名（如“贵阳市”）以列表中的城市名开头时选中该城市
					for (String[] city : cities) {
						// The first city in file order whose name prefixes the located name wins.
						if (located.startsWith(city[2])) {
							select(city);
							return;
						}
					}
					ToastUtil.show(self, "该城市暂未开通服务");
				}
			});
			root.addView(locView);
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		// Height 0 with weight 1 lets the list fill the space left in root below the rows added
		// before it.
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		select(cities.get(position));
	}

	@Override
	protected void onDestroy() {
		session.close();
		super.onDestroy();
	}

	/** 送出选中的城市并关闭 */
	protected void select(String[] city) {
		Intent result = new Intent("com.book.cityaction");
		// Limits delivery to receivers in this app's package.
		result.setPackage(getPackageName());
		result.putExtra("id", city[0]);
		result.putExtra("name", city[2]);
		// The plate prefix is looked up by city name through the session.
		result.putExtra("carNumber", session.getCarLicense(city[2]));
		sendBroadcast(result);
		finish();
	}
}
