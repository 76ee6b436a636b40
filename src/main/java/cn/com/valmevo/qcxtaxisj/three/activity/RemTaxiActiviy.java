/*
 * Hands the share work to ShareUtils.showShare and finishes at once, setting no layout of its own.
 */
package cn.com.valmevo.qcxtaxisj.three.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.com.valmevo.qcxtaxisj.util.ShareUtils;

/**
 * 推荐车主：把司机端的下载地址分享出去，然后关闭。
 */
public class RemTaxiActiviy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareUtils.showShare(this);
		finish();
	}
}
