/*
 * Opens OrdersDialogActivity for a new pending booking broadcast, but not while a phone call is in
 * progress. The dialog's static context field serves as a marker that a dialog is open. The
 * receiver launches the dialog only while that field is null, so an open dialog is left alone and
 * this broadcast is not shown.
 */
package cn.com.valmevo.qcxtaxisj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.valmevo.qcxtaxisj.dialog.activity.OrdersDialogActivity;
import cn.com.valmevo.qcxtaxisj.util.Util;

public class NewBookReceiver extends BroadcastReceiver {

	private static final String TAG = NewBookReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "NewBookReceiver->");
		Log.i(TAG, intent.getAction());
		String action = intent.getAction();
		if(!Util.isCalling(context)&&action.equals("cn.com.valmevo.qcxtaxisj.book.new_pengding")){
			
			int ployType=intent.getIntExtra("ployType", 0);
			// With the field null, the dialog is started whatever the ployType.
			if (OrdersDialogActivity.context == null) {
				boolean isp = false;
				if (ployType == 1) {
					if(!isp){
						// The incoming intent is reused, so all its extras, including ployType,
						// reach the dialog.
						intent.setClass(context, OrdersDialogActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);
					}	
				} else {
					if (OrdersDialogActivity.context == null) {
						intent.setClass(context, OrdersDialogActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);
					}else{
						OrdersDialogActivity.context.finish();
						intent.setClass(context, OrdersDialogActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);
					}
				} 

			} 
			
		}
	}

}
