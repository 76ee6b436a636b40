/*
 * Plain holder that groups a voice string, a View and an audio string. They are filled through the
 * three-argument constructor or the setters, and no value is checked.
 */
package cn.com.valmevo.qcxtaxisj.voice;

import android.view.View;

public class VoiceBean {

	private String voice;
	private View view;
	private String audio;
	

	public String getVoice() {
		return voice;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
	
	public String getAudio() {
		return audio;
	}
	public void setAudio(String audio) {
		this.audio = audio;
	}
	
	public VoiceBean(String voice, View view, String audio) {
		super();
		this.voice = voice;
		this.view = view;
		this.audio = audio;
	}
	public VoiceBean(){
		
	}

}
