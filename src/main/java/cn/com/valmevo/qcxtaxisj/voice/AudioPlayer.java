/*
 * Plays audio on the music stream with one reusable MediaPlayer, from either a file path or a raw
 * resource. Every play first stops and resets the player, so a new call replaces whatever was
 * playing. Any failure is printed and leaves the player reset.
 */
package cn.com.valmevo.qcxtaxisj.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioPlayer {

	private Context context;
	public MediaPlayer mplayer;
	
	public AudioPlayer(Context context) {
		this.context = context;
		mplayer = new MediaPlayer();
		mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 是否在播放
	 * @return
	 */
	public boolean isPlaying(){
		return mplayer.isPlaying();
	}
	
	/**
     * 语音播放
     * @param path
     */
	public void mp3Player(String path) {
		try {
			//停止之前的播放，然后播放新的音频文件
			stop();
			// The stop() call before this leaves the player idle, which setDataSource requires.
			// prepare() is synchronous and blocks the calling thread.
			mplayer.setDataSource(path);
			mplayer.prepare();
			mplayer.start();
		} catch (Exception e) {
			stop();
			e.printStackTrace();
		}
	}
	
	/**
	 * Mp3文件播放
	 * @param resId
	 */
	public void mp3Player(int resId) {
		try {
		    //停止之前的播放，然后播放新的音频文件
			stop();
			//内部资源播放 通过流的方式传给播放器
			final AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
		    // If no descriptor is returned, nothing plays and the player stays reset.
		    if (afd != null) {
		        mplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		        // MediaPlayer allows the descriptor to be closed as soon as setDataSource returns,
		        // even before prepare.
		        afd.close();
		        mplayer.prepare();
		        mplayer.start();
		    }
        } catch (Exception e) {
			stop();
			e.printStackTrace();
		}

	}

	/**
	 * 停止播放
	 */
	public void stop(){
		// stop() is called only while playing. reset() always runs and returns the player to idle
		// for the next setDataSource.
		if(mplayer.isPlaying()){
			mplayer.stop();
		}
		mplayer.reset();
	}

}
