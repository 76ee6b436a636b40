/* Stand-in for iFlytek's SpeechError (speech engine SDK, not available here): why a phrase could not be spoken. */
package com.iflytek.cloud;

/** 合成失败的原因，传给 SynthesizerListener.onCompleted。 */
public class SpeechError extends Exception {
	public SpeechError(String description) {
		super(description);
	}
}
