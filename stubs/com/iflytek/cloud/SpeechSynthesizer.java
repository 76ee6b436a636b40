/* Stand-in for iFlytek's SpeechSynthesizer (speech engine SDK, not available here): speaks through Android's
 * TextToSpeech, applying the kept speed, pitch, volume and stream parameters, and reports progress to the
 * SynthesizerListener. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

/** 语音合成：把文字交给系统 TextToSpeech 播放。 */
public class SpeechSynthesizer {
	private final TextToSpeech tts;
	private final Map<String, String> params = new HashMap<String, String>();
	/** Set once TextToSpeech has reported its start-up, whatever the result. */
	private boolean started;
	/** The last phrase asked for before the engine had started; spoken once it has. */
	private String pendingText;
	private SynthesizerListener pendingListener;
	private int utterances;

	private SpeechSynthesizer(Context context, final InitListener listener) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				started = true;
				if (listener != null) {
					listener.onInit(status == TextToSpeech.SUCCESS ? ErrorCode.SUCCESS : status);
				}
				if (pendingText != null) {
					String text = pendingText;
					pendingText = null;
					startSpeaking(text, pendingListener);
				}
			}
		});
	}

	/** The engine starts in the background; the result reaches listener.onInit. */
	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		return new SpeechSynthesizer(context, listener);
	}

	/** Keeps value under key; (PARAMS, null) clears all. Applied by the next startSpeaking. */
	public void setParameter(String key, String value) {
		if (SpeechConstant.PARAMS.equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
	}

	public void startSpeaking(String text, final SynthesizerListener listener) {
		if (!started) {
			pendingText = text;
			pendingListener = listener;
			return;
		}
		final String id = "utterance" + (++utterances);
		tts.setSpeechRate(number(SpeechConstant.SPEED, 50) / 50f);
		tts.setPitch(number(SpeechConstant.PITCH, 50) / 50f);
		Bundle extras = new Bundle();
		extras.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, number(SpeechConstant.VOLUME, 100) / 100f);
		extras.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, number(SpeechConstant.STREAM_TYPE, 3));
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				if (listener != null && id.equals(utteranceId)) {
					listener.onSpeakBegin();
				}
			}

			@Override
			public void onDone(String utteranceId) {
				if (listener != null && id.equals(utteranceId)) {
					listener.onCompleted(null);
				}
			}

			@Override
			public void onError(String utteranceId) {
				if (listener != null && id.equals(utteranceId)) {
					listener.onCompleted(new SpeechError("TextToSpeech failed to speak " + utteranceId));
				}
			}
		});
		if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, extras, id) != TextToSpeech.SUCCESS && listener != null) {
			listener.onCompleted(new SpeechError("TextToSpeech is not available"));
		}
	}

	private int number(String key, int fallback) {
		try {
			return Integer.parseInt(params.get(key));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public void stopSpeaking() {
		pendingText = null;
		tts.stop();
	}

	public void destroy() {
		pendingText = null;
		tts.shutdown();
	}
}
