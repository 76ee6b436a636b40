/*
 * Runs a repeating timer that reports to a listener every perSecond milliseconds, either a
 * countdown of totalSec or a cycling heartbeat index. startScroll posts START to a Handler on the
 * Looper of the thread that created the object. The handler schedules a TimerTask whose timer
 * thread posts UPDATE or HEART back, so backResult runs on that Looper thread. stopScroll cancels
 * the timer and task and drops queued ticks. Set the listener, totalSec and a positive perSecond
 * before calling startScroll.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 实时任务工具类
 *
 */
public class TimedTaskUtil {
    // 倒计时的时间（单位:秒）
    protected int totalSec = 0;
    // 秒数监控的时间间隔(单位：毫秒)
    protected int perSecond = 0;
    /**
     * Heartbeat position, cycling from 0 to totalSec - 1; stopScroll does not reset it.
     */
    protected int index = 0;

    public interface TimingTaskListener {
        void backResult(int timeLengthSeconds);
    }

    private static final String TAG = TimedTaskUtil.class
            .getSimpleName();
    // 消息类型：开始、结束、更新、心跳
    private static final int START = 1;
    private static final int END = 2;
    private static final int UPDATE = 3;
    private static final int HEART = 4;

    /**
     * Captured when the object is built, so construct it on a thread that has a Looper, such as
     * the main thread.
     */
    private Looper looper = Looper.myLooper();
    private MyHandler mHandler = new MyHandler(looper);
    private Timer timer = null;
    private TimerTask task = null;
    private TimingTaskListener mListener = null;
    private boolean isHeartbeat;

    public TimedTaskUtil() {

    }

    public void setmListener(TimingTaskListener mListener) {
        this.mListener = mListener;
    }

    public void startScroll() {
        // Scheduling is left to the handler, so the timer is created and started on the Looper
        // thread.
        Message msg = mHandler.obtainMessage(START, START, START, "");
        mHandler.sendMessage(msg);
    }

    public void stopScroll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Removing queued ticks keeps a tick the timer already posted from reaching the listener
        // after stopping.
        mHandler.removeMessages(UPDATE);
        mHandler.removeMessages(HEART);
    }

    public void setTotalSec(int totalSec) {
        this.totalSec = totalSec;
    }

    public void setPerSecond(int perSecond) {
        this.perSecond = perSecond;
    }

    public boolean isHeartbeat() {
        return isHeartbeat;
    }

    public void setHeartbeat(boolean isHeartbeat) {
        this.isHeartbeat = isHeartbeat;
    }

    public class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START:
                    // A start while a task runs changes nothing; after stopScroll a new task is
                    // scheduled on a new timer.
                    if (task != null) {
                        break;
                    }
                    if (null == timer) {
                        timer = new Timer();
                    }
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = null;
                            // The mode is read on each tick, so switching isHeartbeat while
                            // running takes effect at the next tick.
                            if (isHeartbeat == false) {
                                //  倒计时
                                msg = mHandler.obtainMessage(UPDATE, START, START, "");
                                mHandler.sendMessage(msg);
                            } else if (isHeartbeat == true) {
                                //  心跳
                                if (index == totalSec - 1) {
                                    index = 0;
                                } else {
                                    index++;
                                }

                                msg = mHandler.obtainMessage(HEART, index, START, "");
                                mHandler.sendMessage(msg);
                            }

                        }
                    };
                    if (timer != null && task != null) {
                        // Timer.schedule rejects a period of zero or less, so perSecond must be
                        // above 0; the first tick runs at once.
                        timer.schedule(task, 0, perSecond);
                    }
                    break;
                case END:
                    stopScroll();
                    break;
                case UPDATE:
                    // Reports the current value, then decrements it, so totalSec 10 reports 10, 9,
                    // 8 and so on; the listener decides when to stop.
                    mListener.backResult(totalSec);
                    totalSec--;
                    break;
                case HEART:
                    mListener.backResult(msg.arg1);
                    break;
                default:
                    break;
            }

        }

    }

}
