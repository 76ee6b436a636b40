/* Stand-in for the Baidu auto-update SDK's UICheckUpdateCallback (update service, not available here): the callback
 * told when an update check with its own dialogs has finished. */
package com.baidu.autoupdatesdk;

/** 带界面的更新检查结束时回调。 */
public interface UICheckUpdateCallback {
	void onCheckComplete();
}
