/* Stand-in for Umeng share's SHARE_MEDIA (share service SDK, not available here): the platforms a share can go to. */
package com.umeng.socialize.bean;

/** 分享平台。 */
public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE
}
