/*
 * AppCompat base class that records screen metrics in onCreate and declares generic hooks for
 * loading resources, data and requests, which this class itself never calls. It also provides a
 * reusable loading dialog, typed view lookup, toasts, and a main-thread Handler that passes each
 * message's what and obj to handlerPassMsg.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.widget.MyLoadingDialog;

/**
 * AppCompatActivity基类：子类在钩子方法里加载资源、数据和请求；发到 myHandler 的消息交给 handlerPassMsg。
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {
    protected Intent intent;
    protected Bundle bundle = new Bundle();
    /** 屏幕密度和尺寸（像素），onCreate 里取得 */
    protected float density;
    protected int screenWidth;
    protected int screenHeight;
    protected MyLoadingDialog loading;
    /** 子类发给 myHandler 的消息 */
    protected Message msg;
    /**
     * Bound to the main looper, so handlerPassMsg runs on the UI thread no matter which thread
     * sent the message.
     */
    protected Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handlerPassMsg(msg.what, msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields hold valid values only after super.onCreate has run in the subclass.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * The type parameter lets each subclass pass any argument; subclasses decide when these are
     * called.
     */
    protected abstract <T> void initRecourse(T param);

    protected abstract <T> void initData(T param);

    protected abstract <T> void executeReq(T param);

    protected abstract void handlerPassMsg(int what, Object obj);

    public void showLoadingDialog(String msg) {
        // The dialog is created on first use and reused afterwards; cancelLoadingDialog does
        // nothing when it was never shown.
        if (loading == null) {
            loading = new MyLoadingDialog(this);
        }
        loading.showWithText(msg);
    }

    /** 同 showLoadingDialog */
    protected void showDialog(String msg) {
        showLoadingDialog(msg);
    }

    public void cancelLoadingDialog() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        // The cast is not checked here: assigning the result to the wrong view type throws
        // ClassCastException at the caller.
        return (V) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id, View parent) {
        // Searches only inside parent, so parent must not be null.
        return (V) parent.findViewById(id);
    }

    protected void showToast(String msg) {
        ToastUtil.show(this, msg);
    }
}
