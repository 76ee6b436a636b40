/*
 * Announces orders one at a time from a process-wide queue. addVoice puts an order and its
 * listener in static collections and starts a worker thread if none is running. Each worker takes
 * one order, waits until other audio has stopped, speaks the text from BookUtil.createTTSNEW,
 * plays the order's audio file if it exists, tells the listener, and then starts a new worker for
 * the next order. The running flag is cleared under the datas lock when the queue is found empty,
 * so the check and set in addVoice start at most one chain of workers.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class BookVoiceEngin {
	public static interface VoiceListener {
		public void onStart(BookBean book);

		public void onFinish(BookBean book);
	}

	private static BookVoiceEngin engin = null;
	private static HashMap<BookBean, VoiceListener> listeners = new HashMap<BookBean, BookVoiceEngin.VoiceListener>();
	private static LinkedList<BookBean> datas = new LinkedList<BookBean>();
	private BookBean currentPlaying;//当前正在播放的订单语音
	/**
	 * Set in addVoice and cleared by the worker when the queue is empty. Both happen while holding
	 * the datas lock, so a new order either joins a running chain or starts a new one.
	 */
	private static boolean running = false;// guarded by datas

	public static BookVoiceEngin getInstance() {
		synchronized (BookVoiceEngin.class) {
			if (engin == null) {
				engin = new BookVoiceEngin();
			}
		}
		return engin;
	}

	/**
	 * 添加订单语音
	 * 
	 * @param book
	 */
	public void addVoice(BookBean book, VoiceListener voiceListener) {
		boolean add = false;
		synchronized (datas) {
			// An order already waiting is not queued again, and its listener is not replaced.
			if (!datas.contains(book)) {
				datas.add(book);
				add = true;
			}
		}
		
		if(add){
			synchronized (listeners) {
				listeners.put(book,voiceListener);
			}
			boolean start;
			synchronized (datas) {
				start = !running;
				running = true;
			}
			if (start) {
				playNext();
			}
		}
		
	}

	private void playNext() {
		new Thread() {
			@Override
			public void run() {
				BookBean next = null;
				VoiceListener listener=null;
				try {
					synchronized (datas) {
						next = datas.poll();
						if (next == null) {
							running = false;
						}
					}
					
					synchronized (listeners) {
						// The listener is taken out together with the order, so removeVoice after
						// this point no longer stops onStart or onFinish.
						listener = listeners.remove(next);
					}
					if(next==null){// 队列已空，停止播报
						return;
					}
					// Waits for other audio to finish, checking every 500 ms, so the announcement
					// does not overlap it.
					while (TaxiApp.voice.isAudioPlaying()) {
						SystemClock.sleep(500);
					}
					if(listener!=null){
						listener.onStart(next);
					}
					currentPlaying = next;
					TaxiApp.getPlayer().playVoice(BookUtil.createTTSNEW(next));
					String audio = next.getAudioName();
					if (!TextUtils.isEmpty(audio)) {
						if (new File(UtilData.getFile(audio)).exists()) {
							TaxiApp.voice.mp3Player(UtilData.getFile(audio));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					currentPlaying = null;
				}
				if(next!=null&&listener!=null){
					listener.onFinish(next);
				}
				// Each order runs in its own new thread; the chain ends when a worker finds the
				// queue empty.
				playNext();
			}
		}.start();
	}

	/**
	 * Affects only orders still waiting; an order that is already playing finishes and still calls
	 * its listener.
	 */
	public void removeVoice(BookBean book) {
		synchronized (datas) {
			datas.remove(book);
		}
		synchronized (listeners) {
			listeners.remove(book);
		}
		
	}

	/**
	 * Empties the queue so the running chain stops at its next poll; the order currently playing
	 * is not interrupted.
	 */
	public synchronized void stop() {
		synchronized (listeners) {
			listeners.clear();
		}
		synchronized (datas) {
			datas.clear();
		}
	
		currentPlaying=null;
	}

	public BookBean getCurrentPlaying() {
		return currentPlaying;
	}
}
