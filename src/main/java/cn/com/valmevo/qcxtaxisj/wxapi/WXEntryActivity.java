/*
 * Activity that adds nothing to WXCallbackActivity and inherits all of its callback handling.
 */
package cn.com.valmevo.qcxtaxisj.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
