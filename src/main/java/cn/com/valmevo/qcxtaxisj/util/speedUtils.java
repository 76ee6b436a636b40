/*
 * Speaks text aloud through a SpeechSynthesizer that is held by a shared instance, created lazily.
 * The constructor binds the engine and a private SharedPreferences to the application context.
 * Each playVoice call first logs an analytics event. It then re-applies every synthesis parameter
 * through setParam and starts speaking with a listener that logs callbacks and clears cache when
 * an utterance completes. onDestroy stops and destroys the engine and drops the shared instance.
 * onResume and onPause pass the page lifecycle to FlowerCollector under TAG.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.sunflower.FlowerCollector;

/**
 * 语音播放
 */
public class speedUtils {

    /**
     * Name of the preferences file that setParam reads speed, pitch, volume and stream type from.
     */
    public static final String PREFER_NAME = "cn.com.valmevo.qcxtaxisj.util";
    private static  speedUtils instance = null;
    private static String TAG = "speedUtils";
    private SharedPreferences mSharedPreferences;
    /**
     * Set to an empty string by the listener each time an utterance completes.
     */
    private String cache;
    private boolean isPlay = false;
    private SpeechSynthesizer mTts;
    /**
     * Selects the branch of setParam. It starts as cloud and nothing in this class changes it, so
     * the cloud branch runs.
     */
    private String mEngineType = SpeechConstant.TYPE_CLOUD;


    /**
     * Voice name, passed to the engine only in the cloud branch of setParam.
     */
    private String voicer  = "xiaoyan";


    /**
     * Uses the application context from TaxiApp, so the engine does not belong to any one
     * Activity. Each direct construction builds a separate engine, while getInstance shares one.
     */
    public speedUtils(){
        init(TaxiApp.getInstance());
    }

    /**
     * Builds the instance on the first call and returns that same object until onDestroy sets it
     * back to null.
     */
    public static speedUtils getInstance(){
        if (instance == null) {
          return instance = new speedUtils();
        }

        return instance;
    }


    public void init(Context context){
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
        mSharedPreferences = context.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);
    }

    /**
     * Engine start-up callback. A failure code is only logged, and playVoice does not check it
     * before speaking.
     */
    public InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                Log.d(TAG, "InitListener init() code = " + code);
            }
        }
    };

    /**
     * 播放
     * @param text
     */
    public void playVoice(String text){
        // Reports a "tts_play" event each time before speaking.
        FlowerCollector.onEvent(TaxiApp.getInstance(), "tts_play");
        // 设置参数
        setParam();
        // setParam runs just before this on every call, so a changed preference takes effect on
        // the next utterance. Callbacks go to mTtsListener.
        mTts.startSpeaking(text, mTtsListener);
    }

    /**
     * Per-utterance callbacks. Begin, pause, resume and completion are logged, while buffer and
     * speaking progress are ignored.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            Log.i(TAG, "onSpeakBegin");

        }

        @Override
        public void onSpeakPaused() {
            Log.i(TAG, "onSpeakPaused");

        }

        @Override
        public void onSpeakResumed() {
            Log.i(TAG, "onSpeakResumed");

        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onCompleted(SpeechError error) {
            // Logs whatever SpeechError the engine passes and resets cache regardless of its
            // value.
            Log.i(TAG, "SpeechError->" + error);
            cache = "";


        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mTts.setParameter(SpeechConstant.PARAMS, null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals(SpeechConstant.TYPE_CLOUD)) {
            // Because PARAMS is cleared first, each call starts from engine defaults. Speed, pitch
            // and volume are read as strings and each falls back to "50" when its key is absent.
            mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            // 设置在线合成发音人
            mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);
            //设置合成语速
            mTts.setParameter(SpeechConstant.SPEED, mSharedPreferences.getString("speed_preference", "50"));
            //设置合成音调
            mTts.setParameter(SpeechConstant.PITCH, mSharedPreferences.getString("pitch_preference", "50"));
            //设置合成音量
            mTts.setParameter(SpeechConstant.VOLUME, mSharedPreferences.getString("volume_preference", "50"));
        }else {
            // Reached only if mEngineType is no longer cloud. In that case speed, pitch and volume
            // are not read from preferences.
            mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
            // 设置本地合成发音人 voicer为空，默认通过语音+界面指定发音人。
            mTts.setParameter(SpeechConstant.VOICE_NAME,"");
        }
        //设置播放器音频流类型
        mTts.setParameter(SpeechConstant.STREAM_TYPE, mSharedPreferences.getString("stream_preference", "3"));
        // 设置播放合成音频打断音乐播放，默认为true
        mTts.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");

        // 设置audio_format参数
        mTts.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // 设置合成音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, Environment.getExternalStorageDirectory()+"/msc/tts.wav");
    }
  
    /**
     * 退出时释放连接
     */  
    public void onDestroy(){
        // Stops any current utterance before releasing the engine. After destroy, this object's
        // mTts cannot be used to speak again.
        mTts.stopSpeaking();
        // 退出时释放连接
        mTts.destroy();  
        // the next getInstance() makes a new engine
        instance = null;
    }  
    
    /**
     * Page tracking uses TAG as the page name. onResume starts the page and onPause ends it, so
     * the two are meant to be called in pairs.
     */
    public void onResume() {  
        //移动数据统计分析  
        FlowerCollector.onResume(TaxiApp.getInstance());  
        FlowerCollector.onPageStart(TAG);  
    }  
      
    public void onPause() {  
        //移动数据统计分析  
        FlowerCollector.onPageEnd(TAG);  
        FlowerCollector.onPause(TaxiApp.getInstance());  
    }  



}
