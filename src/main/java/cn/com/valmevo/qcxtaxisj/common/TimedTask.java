/*
 * Runs a one-second repeating counter whose callbacks arrive on the thread that created the
 * object. startTask posts message 1, which schedules a java.util.Timer task, and each timer tick
 * posts message 2 back through the handler, where index is incremented and passed to the listener.
 * stopTask cancels the timer and task, drops pending ticks and resets the count to zero.
 */
package cn.com.valmevo.qcxtaxisj.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务通用类
 */

public class TimedTask {


    TimedTaskListener mListener;
    /**
     * Captured when the object is built, so it must be built on a thread that has a Looper, such
     * as the main thread, or the Handler cannot be created.
     */
    private Looper looper = Looper.myLooper();
    private MyHandler mHandler = new MyHandler(looper);
    private Timer timer = null;
    private TimerTask task = null;
    private int index = 0;

    public void setmListener(TimedTaskListener mListener) {
        this.mListener = mListener;
    }

    public interface TimedTaskListener {
        void backResult(int index);
    }

    public void startTask() {
        Message msg = mHandler.obtainMessage(1, 1, 1, "");
        mHandler.sendMessage(msg);
    }

    public void stopTask(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Removes ticks already queued, so no backResult arrives after stopping, and resetting
        // index makes the next start count from 1 again.
        mHandler.removeMessages(2);
        index=0;
    }

    public class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    // A scheduled task means the counter is already running, so a second startTask
                    // adds no second schedule.
                    if (task != null) {
                        break;
                    }
                    if (timer == null) {
                        timer = new Timer();
                    }
                    task = new TimerTask() {
                        public void run() {
                            // Runs on the timer thread; posting through the handler moves the
                            // listener call onto the looper thread.
                            Message msg = mHandler.obtainMessage(2, 1, 1, "");
                            mHandler.sendMessage(msg);
                        }
                    };
                    /**
                     * 参数1 计划
                     * 参数2 延时0ms
                     * 参数3 频率 1s
                     */
                    if (timer != null && task != null) {
                        // No delay and a 1000 ms period: the first backResult(1) comes almost at
                        // once, then 2 about a second later, and so on.
                        timer.schedule(task, 0, 1000);
                    }

                    break;

                case 2:
                    index += 1;
                    mListener.backResult(index);
                    break;
                default:
                    break;
            }
        }
    }
}
