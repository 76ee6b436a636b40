/*
 * Runs the home screen while listening for orders. initView binds the main-screen views and swaps
 * the registration panel for the main content. listeningList restyles the circular order_do button
 * and starts a Timer that sends progress values 0 to 100 through mHandler. closeTheCar restyles it
 * and sets isProgress, which makes the running pass post stopOrdering and send -1. isListener, set
 * from outside, gates both the progress updates and the online-time display fed through
 * initOnLineTime.
 */
package cn.com.valmevo.qcxtaxisj.home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.widget.FreshDownloadView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 听单状态：听单、出车及在线时长显示
 */
public class ListeningOrderState implements HomeState {

    private RelativeLayout auditingView,content_main;

    private TextView hour,minute,second;

    private TextView alertMsg;

    private View rootView;

    private FreshDownloadView order_do;

    /**
     * Set by closeTheCar or setProgress to make the timer pass end; cleared by executeOrdering.
     */
    private boolean isProgress = false;

    private Timer mTimer;

    private boolean isListener = false;

    /**
     * Pads each time part to two digits, so 5 becomes "05".
     */
    private DecimalFormat percentFormate = new DecimalFormat("00");

    public FreshDownloadView getOrder_do() {
        return order_do;
    }

    public void setListener(boolean listener) {
        isListener = listener;
    }

    public void setProgress(boolean progress) {
        isProgress = progress;
    }

    @Override
    public void initView(Context context) {
        if(rootView == null){
            rootView = Util.getRootView((Activity)context);
        }
        content_main = (RelativeLayout) Util.findView(R.id.content_main ,rootView);
        hour = (TextView) Util.findView(R.id.hour ,rootView);
        minute = (TextView) Util.findView(R.id.minute ,rootView);
        second = (TextView) Util.findView(R.id.second ,rootView);
        alertMsg = (TextView) Util.findView(R.id.alertMsg ,rootView);
        auditingView = (RelativeLayout) Util.findView(R.id.registerView, rootView);

        order_do = (FreshDownloadView) rootView.findViewById(R.id.order_do);
        auditingView.setVisibility(View.GONE);
        content_main.setVisibility(View.VISIBLE);
    }

    @Override
    public void register(Context context) {

    }

    @Override
    public void perfectInfo(Context context) {

    }

    @Override
    public void auditing(Context context) {

    }

    @Override
    public void listeningList(Context context) {
        order_do.setCircular_text("听单中");
        order_do.setCircular_color(context.getResources().getColor(R.color.default_circular_progress_color));
        order_do.setCircular_text_color(context.getResources().getColor(R.color.default_circular_color));
        order_do.setCircular_progress_color(context.getResources().getColor(R.color.default_circular_progress_color));

        executeOrdering();
    }

    @Override
    public void closeTheCar(Context context) {
        order_do.setCircular_text("出车");
        alertMsg.setText("");
        order_do.setCircular_color(context.getResources().getColor(R.color.default_circular_color));
        order_do.setCircular_text_color(context.getResources().getColor(R.color.default_circular_progress_color));
        order_do.setCircular_progress_color(context.getResources().getColor(R.color.default_circular_color));

        isProgress = true;
    }

    @Override
    public void onLineTimeCount(Context context) {

    }

    /**
     * 更新时间
     * @param sscd 在线总秒数
     */
    public void initOnLineTime(long sscd){
        // Splits total seconds: 3725 gives 1 hour, 3725-3600=125 so 2 minutes, then 125-120=5
        // seconds, shown as 01 02 05.
        int hours = (int) sscd/(3600);
        int minutes = (int) (sscd - hours*60*60)/(60);
        int secones = (int) (sscd - hours*60*60 - minutes*60);

        // Nothing is written until initView has bound the fields and listening is enabled.
        if(hour != null && minute != null && second != null && true == isListener){
            hour.setText(percentFormate.format(hours));
            minute.setText(percentFormate.format(minutes));
            second.setText(percentFormate.format(secones));
        }
    }

    /**
     * 更新听单进度
     */
    private Handler mHandler = new Handler(){

        @Override
        public synchronized void handleMessage(Message msg) {
            // The handler is bound to the looper of the thread that constructed this state, so
            // order_do is updated there; a non-Integer payload becomes 0.
            if(true == isListener){
                Object j = msg.obj;
                int i = 0;
                if(j instanceof Integer){
                    i = (Integer) j;
                }
                order_do.upDateProgress(i);
            }

        }
    };

    private void executeOrdering(){
        // Clearing the flag first lets a restart after closeTheCar run instead of stopping at
        // once.
        isProgress = false;
        // stopOrdering cancels the Timer and sets it to null, so a fresh one is made here; a
        // cancelled Timer cannot take new tasks.
        if(mTimer == null){
            mTimer = new Timer();
        }
        // Each pass sleeps 30 ms 101 times, about 3 seconds, far longer than the 100 ms period, so
        // passes run back to back on the timer thread and progress restarts from 0 until the timer
        // is cancelled.
        mTimer.schedule(new TimerTask() {
            @Override
            public synchronized void run() {
                for(int i = 0;i<=100;i++){
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Message message = Message.obtain();
                    if(isProgress == true){
                        // Stopped on the main thread, unless listening started again before then.
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (isProgress) stopOrdering();
                            }
                        });
                        // The -1 payload follows the posted stop request, and the loop ends
                        // without reaching 100.
                        message.obj = -1;
                        mHandler.sendMessage(message);
                        break;
                    }else{
                        message.obj = i;
                        mHandler.sendMessage(message);
                    }
                }
            }
        },0,100);
    }

    /**
     * 外部打断
     */
    public void stopOrdering(){
        if(mTimer != null){
            // Cancelling the Timer ends all further passes; the next executeOrdering creates a new
            // one.
            mTimer.cancel();
            mTimer = null;
        }

        if(order_do != null){
           order_do.reset();
        }
    }
}
