/*
 * Thin front for AudioPlayer: each method forwards to one player created in the constructor, so
 * any new play replaces the previous one.
 */
package cn.com.valmevo.qcxtaxisj.voice;

import android.content.Context;

public class VoiceTTSPlayer {

    private Context mContext;

    /** 音频播放器 */
    private AudioPlayer mAudioPlayer;

    public VoiceTTSPlayer(Context context) {
        mContext = context;
        // The player keeps the context so it can open raw resources.
        mAudioPlayer = new AudioPlayer(context);
    }

    /**
     * Mp3文件播放
     * 
     * @param resId
     */
    public void mp3Player(int resId) {
        mAudioPlayer.mp3Player(resId);
    }

    /**
     * 语音播放
     * 
     * @param path
     */
    public void mp3Player(String path) {
        mAudioPlayer.mp3Player(path);
    }

    /**
     * 语音是否在播放
     * 
     * @return
     */
    public boolean isAudioPlaying() {
        return mAudioPlayer.isPlaying();
    }

}
