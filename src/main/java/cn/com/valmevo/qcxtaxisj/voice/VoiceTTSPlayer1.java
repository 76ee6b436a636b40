/*
 * Plays audio files through a MediaPlayer and speaks text through the platform TextToSpeech
 * engine. The constructor starts the engine, which finishes asynchronously in onInit; onInit sets
 * the static inited flag only once Chinese is available. player() cuts off any file playback on
 * the caller's thread. It then, on a new thread, waits if the engine is not ready, stops any
 * current speech, pauses briefly and speaks with QUEUE_FLUSH. The static flags are shared by every
 * instance.
 */
package cn.com.valmevo.qcxtaxisj.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

public class VoiceTTSPlayer1 implements TextToSpeech.OnInitListener{

	private Context context;
	public MediaPlayer mplayer;

	/**
	 * 系统TTS播放器是否在播放
	 */
	public static boolean isPlayer = false;

	/**
	 * 是否初始化成功
	 */
	public static boolean inited = false;

	/**
	 * The engine is created immediately, but it is ready only after onInit. Text requested before
	 * then relies on the wait in player().
	 */
	public VoiceTTSPlayer1(Context context, SessionAdapter session) {
		this.context = context;
		mplayer = new MediaPlayer();
		mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		initTTS();
	}

	/**
	 * 是否在播放
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		return mplayer.isPlaying();
	}

	/**
	 * 语音播放
	 * 
	 * @param path
	 */
	public void mp3Player(String path) {
		try {
			if (mplayer.isPlaying()) {
				mplayer.stop();
			}
			mplayer.reset();
			mplayer.setDataSource(path);
			mplayer.prepare();
			mplayer.start();
		} catch (Exception e) {
			// stop() can throw IllegalStateException in the state a failure left behind. It is
			// caught so that reset() still runs.
			try {
				mplayer.stop();
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			}
			mplayer.reset();
			e.printStackTrace();
		}
	}
	
	/**
	 * Mp3文件播放
	 * @param resId
	 */
	public void mp3Player(int resId) {
		try {
			if (mplayer.isPlaying()) {
				mplayer.stop();
			}
			mplayer.reset();
			final AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
		    if (afd != null) {
		        mplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		        // The descriptor can be closed once setDataSource has returned.
		        afd.close();
		    	mplayer.prepare();
		        mplayer.start();
		    }
        } catch (Exception e) {
        	try {
        		mplayer.stop();
        	} catch (IllegalStateException ise) {
        		ise.printStackTrace();
        	}
			mplayer.reset();
        	e.printStackTrace();
		}

	}

	/**
	 * TTS 播放
	 * @param text
	 */
	public void player(final String text) {
		// Any playing file is stopped before the speech thread starts, so the two sources are not
		// heard together.
		if (mplayer.isPlaying()) {
			mplayer.stop();
		}
		try {
			mplayer.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}

		new Thread() {

			@Override
			public void run() {
				
				//如果当前声音播放器没有完成初始化则休眠2秒先，防止还没有初始化完成就执行了
				if (!inited) {
					// Waits a fixed 2 s only once and does not check again, so speaking continues
					// even if inited is still false.
					SystemClock.sleep(2000);
				}
				
				String content = "";
				try {
					// Encodes with the platform default charset and decodes as UTF-8. When that
					// default is UTF-8, content equals text. If decoding throws, content stays
					// empty.
					content = new String(text.getBytes(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				/* 发音播放 */
				// 如果发音模块为播放则 停止发音
				if (mTtsPlayer.isSpeaking()) {
					mTtsPlayer.stop();
				}
				// The 200 ms pause gives stop() time to act before isSpeaking is checked again. If
				// the engine is still speaking, the text is dropped and the error branch runs.
				SystemClock.sleep(200);
				// 如果发音模块没有在播放的话则开始发音
				if (!mTtsPlayer.isSpeaking()) {
					HashMap<String, String> params = new HashMap<String, String>();
					// Every request uses this same utterance id, so the completion listener cannot
					// tell requests apart.
					params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
							"123");
					// 播放
					mTtsPlayer.speak(content, TextToSpeech.QUEUE_FLUSH, params);
				} else {
					Log.e("TTS Player", "播放器内部错误");
					//重置状态
					isPlayer = false;
				}
			}

		}.start();
	}

	/**
	 * Assigned by initTTS during construction and later used from the background thread in
	 * player().
	 */
	public TextToSpeech mTtsPlayer = null;

	/**
	 * 初始化TTS播放器
	 */
	public void initTTS() {
		System.out.println("开始初始化TTS player");
		mTtsPlayer = new TextToSpeech(context, this);
	}

	@Override
	public void onInit(int status) {
		// inited becomes true only if the engine starts and Chinese is reported as available
		// (language, country or variant); a missing or unsupported result leaves it false.
		if (status == TextToSpeech.SUCCESS) {// 判断是否转化成功
			int result = mTtsPlayer.isLanguageAvailable(Locale.CHINA);
			if (result >= TextToSpeech.LANG_AVAILABLE) {
				mTtsPlayer.setLanguage(Locale.CHINA);
				// Fires after each finished utterance, whatever its id, and clears isPlayer.
				mTtsPlayer
						.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
							@Override
							public void onUtteranceCompleted(String utteranceId) {
								isPlayer = false;
							}
						});
				isPlayer = false;
				inited = true;
			}
		}
	}

}
