/*
 * Turns each order request into one XTCPUtil send and tags its reply with a fixed status so one
 * resultCall receiver can tell them apart. Declaration order gives the codes 0 to 11, for example
 * cancelBook 0, queryBook 2, getTaxiLocation 9 and reminderPay 11. Any failure reaches the
 * receiver as a null result with status -1.
 */
package cn.com.valmevo.qcxtaxisj.factory;

import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import org.json.JSONObject;

/**
 * 工厂生产产品类
 *
 */

public class OrderHandler extends OrderProduct {

    private static final String TAG = Util.getActivitySimName(OrderHandler.class);

    @Override
    public <T> void cancelBook(T jsonObject) {
        // Each wrapper only chooses the status code, and the request body goes through unchanged
        // to execute, where it must be a JSONObject.
        execute(jsonObject, 0);
    }

    @Override
    public <T> void handleBook(T jsonObject) {
        execute(jsonObject, 1);
    }

    @Override
    public <T> void queryBook(T jsonObject) {
        execute(jsonObject, 2);
    }

    @Override
    public <T> void queryCarpoolBook(T jsonObject) {
        execute(jsonObject, 3);
    }

    @Override
    public <T> void onTrainReqAction(T jsonObject) {
        execute(jsonObject, 4);
    }

    @Override
    public <T> void carStateChange(T jsonObject) {
        execute(jsonObject, 5);
    }

    @Override
    public <T> void autoFinishBytaxi(T jsonObject) {
        execute(jsonObject, 6);
    }

    @Override
    public <T> void onlineReceivables(T jsonObject) {
        execute(jsonObject,7);
    }

    @Override
    public <T> void setDriverReview(T jsonObject) {
        execute(jsonObject,8);
    }

    @Override
    public <T> void getTaxiLocation(T jsonObject) {
        execute(jsonObject,9);
    }

    @Override
    public <T> void getTraReq(T jsonObject) {
        execute(jsonObject,10);
    }

    @Override
    public <T> void reminderPay(T jsonObject) {
        execute(jsonObject,11);
    }

    /**
     * The jsonObject is cast to JSONObject and code to int, so passing any other types throws
     * ClassCastException before anything is sent.
     */
    @Override
    public <T, V> void execute(T jsonObject, V code) {
        final int status = (int) code;
        XTCPUtil.send(1, (JSONObject) jsonObject, new XTCPUtil.XNetCallback() {
            @Override
            public void onSuc(String result) {
                ETLog.d(TAG, "status:" + status + ":onSuc->" + result);
                try {
                    // An exception thrown here by the receiver sends it a second call with null
                    // and -1, so it may see one request answered twice.
                    mProduct.resultCall(result, status);
                } catch (Exception e) {
                    e.printStackTrace();
                    ETLog.d(TAG, e.toString());
                    mProduct.resultCall(null, -1);
                }
            }

            @Override
            public void onStart() {
                ETLog.d(TAG, "onStart");
            }

            @Override
            public void onComplete() {
                ETLog.d(TAG, "onComplete");
            }

            @Override
            public void error(Throwable ex, int code) {
                ETLog.d(TAG, "error");
                // Error details and the error code are only logged as "error" and never passed on,
                // so the receiver sees a plain -1.
                mProduct.resultCall(null, -1);
            }
        });
    }
}
