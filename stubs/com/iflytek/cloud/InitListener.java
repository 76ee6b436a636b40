/* Stand-in for iFlytek's InitListener (speech engine SDK, not available here): told when SpeechSynthesizer's engine has started. */
package com.iflytek.cloud;

/** 合成引擎初始化回调，code 为 ErrorCode.SUCCESS 表示成功。 */
public interface InitListener {
	void onInit(int code);
}
