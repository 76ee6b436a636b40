/* Stand-in for iFlytek's SpeechConstant (speech engine SDK, not available here): the parameter keys SpeechSynthesizer.setParameter takes. */
package com.iflytek.cloud;

/** 合成参数名及取值。 */
public class SpeechConstant {
	/** setParameter(PARAMS, null) clears every parameter set before. */
	public static final String PARAMS = "params";
	public static final String ENGINE_TYPE = "engine_type";
	public static final String TYPE_CLOUD = "cloud";
	public static final String TYPE_LOCAL = "local";
	public static final String VOICE_NAME = "voice_name";
	/** 0-100, 50 is the normal rate. */
	public static final String SPEED = "speed";
	/** 0-100, 50 is the normal pitch. */
	public static final String PITCH = "pitch";
	/** 0-100, 100 is full volume. */
	public static final String VOLUME = "volume";
	/** An AudioManager.STREAM_* number. */
	public static final String STREAM_TYPE = "stream_type";
	public static final String KEY_REQUEST_FOCUS = "request_audio_focus";
	public static final String AUDIO_FORMAT = "audio_format";
	public static final String TTS_AUDIO_PATH = "tts_audio_path";
}
