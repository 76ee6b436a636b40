/*
 * Opens the system share chooser with a fixed plain-text recommendation, then finishes at once
 * without showing any layout of its own.
 */
package cn.com.valmevo.qcxtaxisj.three.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 推荐乘客：用系统分享把推荐语发给乘客，然后关闭。
 */
public class RemPassengerActiviy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, "出门打车，推荐你用黔出行");
		startActivity(Intent.createChooser(send, "推荐乘客"));
		finish();
	}
}
