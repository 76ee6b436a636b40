package cn.com.valmevo.qcxtaxisj.common;

import android.content.Intent;

import cn.com.valmevo.qcxtaxisj.order.activity.CityActivity;

/**
 * 注册时选城市：同 CityActivity 列出城市，选中后以广播 "cn.com.valmevo.qcxtaxisj.cityswitch" 送出
 * _CITY_ID 和 _CITY_NAME，然后关闭。
 */
public class CitySelectActivity extends CityActivity {

	@Override
	protected void select(String[] city) {
		Intent result = new Intent("cn.com.valmevo.qcxtaxisj.cityswitch");
		result.setPackage(getPackageName());
		result.putExtra("_CITY_ID", city[0]);
		result.putExtra("_CITY_NAME", city[2]);
		sendBroadcast(result);
		finish();
	}
}
