/* Stand-in for Umeng share's UMShareListener (share service SDK, not available here): the outcome of ShareAction.open. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** 分享结果回调。 */
public interface UMShareListener {
	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	void onCancel(SHARE_MEDIA platform);
}
