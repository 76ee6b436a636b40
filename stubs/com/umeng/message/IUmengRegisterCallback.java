/* Stand-in for Umeng push's IUmengRegisterCallback (push service SDK, not available here): the outcome of PushAgent.register. */
package com.umeng.message;

/** 推送注册结果回调。 */
public interface IUmengRegisterCallback {
	void onSuccess(String registrationId);

	void onFailure(String code, String reason);
}
