/*
 * Shows one drawable in a dialog-themed activity, building its only view in code rather than from
 * a layout.
 */
package com.xc.testactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import cn.com.valmevo.qcxtaxisj.R;

public class TestActivity extends Activity
{
         private String url = "http://203.0.113.10/gjservice/cellphone/useraction.php?mate_username=demo_user&fun=friends";


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set before the ImageView is created and made the content view, so the dialog theme
		// applies to this window.
		setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
		
		ImageView image = new ImageView(this);
		image.setImageResource(R.mipmap.a);
		setContentView(image);


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

	}
}
