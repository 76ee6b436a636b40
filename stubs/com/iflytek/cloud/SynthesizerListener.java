/* Stand-in for iFlytek's SynthesizerListener (speech engine SDK, not available here): progress of one phrase given to SpeechSynthesizer.startSpeaking. */
package com.iflytek.cloud;

import android.os.Bundle;

/** 合成播放回调；onCompleted 的 error 为 null 表示正常播完。 */
public interface SynthesizerListener {
	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakResumed();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onCompleted(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
