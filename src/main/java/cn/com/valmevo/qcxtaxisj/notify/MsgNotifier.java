/*
 * Each pushed message is parsed with a shared Gson into a MsgBean, and the dialog is built on the
 * main looper. The dialog always has an acknowledge button and gets an open button only when the
 * message has a URL. Both buttons log a BehaviorUtil action. Opening marks the message read and
 * starts either an app component or WebActivity.
 */
package cn.com.valmevo.qcxtaxisj.notify;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.com.valmevo.qcxtaxisj.WebActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.MsgBean;
import cn.com.valmevo.qcxtaxisj.common.ReceiveMsgBean;
import cn.com.valmevo.qcxtaxisj.common.SendMsgBean;
import cn.com.valmevo.qcxtaxisj.common.UdpMessageHandleListener;
import cn.com.valmevo.qcxtaxisj.custom.AlertDialog;
import cn.com.valmevo.qcxtaxisj.datas.DateAdapter;
import cn.com.valmevo.qcxtaxisj.datas.MsgData;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.UIUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * Handles pushed messages by echoing each one back with the same message id and body before
 * parsing it and showing it in a dialog.
 */
public class MsgNotifier extends UdpMessageHandleListener {

    MainService  ctx;

    /**
     * One Gson instance is shared by all notifiers. The hierarchy adapter routes Date fields, and
     * Date subclasses, through DateAdapter.
     */
    private static Gson gson  = new GsonBuilder().registerTypeHierarchyAdapter(Date.class,
                                  new DateAdapter()).create();

    public MsgNotifier(MainService mainService){
        ctx = mainService;
    }

    @Override
    public void handle(ReceiveMsgBean msg) {
        try {

            // The echo is sent before parsing, so even an unparseable body is acknowledged.
            MainService.udpChannelService.sendMessage(new SendMsgBean(msg.getMsgId(), msg.getBody()));
            byte[] buf = msg.getBody();
            String json = new String(buf, "UTF-8");
            ETLog.d("MsgNotifier", "handle:" + json);
            final MsgBean bean = gson.fromJson(json, MsgBean.class);
            // handle runs on the UDP thread: the dialog is shown from the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    createDialog(bean);
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void createDialog(final MsgBean pushMsg) {
        AlertDialog.Builder adb = new AlertDialog.Builder(TaxiApp.getInstance())
            .setTitle("您有一条新消息").setMessage(pushMsg.getBody());
        // Messages without a URL get no open button.
        if (!TextUtils.isEmpty(pushMsg.getUrl())) {
            adb.setPositiveButton("去看看", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BehaviorUtil.putAction("4001", pushMsg.getBody() + "\r\nurl:" + pushMsg.getUrl());
                    // Marks the message read both on the bean and through MsgData, passing a null
                    // callback.
                    pushMsg.setRead(true);
                    new MsgData().makeRead(pushMsg.getId(), null);
                    if (pushMsg.getUrl().startsWith("app://")) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(TaxiApp.getInstance(), pushMsg
                            .getUrl().replace("app://", "")));
                        // NEW_TASK is required because the activity is started from the
                        // application context, not from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UIUtil.safeOpenLink(TaxiApp.getInstance(), intent);
                    } else {

                        // Any other URL opens in WebActivity, with the message body as the title.
                        Intent intent = new Intent(TaxiApp.getInstance(), WebActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", pushMsg.getUrl());
                        intent.putExtra("title", pushMsg.getBody());
                        TaxiApp.getInstance().startActivity(intent);
                    }

                }
            });
        }

        // This button logs action 4002 but does not mark the message read.
        adb.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                BehaviorUtil
                    .putAction("4002", pushMsg.getBody() + "\r\nurl:" + pushMsg.getUrl());
            }
        });
        AlertDialog dialog = adb.create();
        // The dialog is built on the application context, so it has to be
        // shown as a system alert window.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

}
