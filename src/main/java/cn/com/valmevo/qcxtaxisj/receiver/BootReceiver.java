/*
 * Opens the welcome screen when TaxiState holds no driver id. Otherwise it starts MainService with
 * the driver id, a city id and a load flag.
 */
package cn.com.valmevo.qcxtaxisj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.activity.WelcomeActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.service.MainService;

public class BootReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(TaxiState.Driver.id==null){
			//未登录时打开欢迎页
			Intent newIntent = new Intent(context,WelcomeActivity.class);
			// A receiver's context is not an activity, so NEW_TASK is needed to start one.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newIntent);
		}else{
			//登录启动相关全局服务
			Intent in = new Intent(context, MainService.class);
			in.putExtra("id", TaxiApp.getInstance().getId());
			if(TaxiState.Driver.cityId==null){
				// With no stored city, the service gets 1 as the fallback city id.
				in.putExtra("cityId", 1);
			}else{
				in.putExtra("cityId", TaxiState.Driver.cityId);
			}
			in.putExtra("load", true);
			context.startService(in);
		}
	}
}
