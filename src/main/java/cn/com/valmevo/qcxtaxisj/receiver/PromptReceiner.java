/*
 * Listens for battery and charger broadcasts, but acts only while voice TTS is enabled and no call
 * is in progress; of these, only a low-battery broadcast changes any state, by raising
 * TaxiApp.powerCount.
 */
package cn.com.valmevo.qcxtaxisj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.util.Util;

public class PromptReceiner extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(TaxiApp.isVoiceTTSPlayer&&!Util.isCalling(context)){ //判断是否正在呼叫
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) { //电量改变
				int status = intent.getIntExtra("status",-1);
				if(status == BatteryManager.BATTERY_STATUS_FULL){ //是否充电完成
				}
			}
			if(action.equals(Intent.ACTION_BATTERY_LOW)){ //电量过低	
				// Only a low-battery broadcast that finds powerCount at 0 raises it to 1; later
				// ones leave it unchanged.
				if(TaxiApp.powerCount==0){
					TaxiApp.powerCount++;
				}
			}
			if(action.equals("android.intent.action.ACTION_POWER_CONNECTED")){ //充电器连接
			}
			if(action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")){ //充电器断开
			}
		}
	}
	
}
