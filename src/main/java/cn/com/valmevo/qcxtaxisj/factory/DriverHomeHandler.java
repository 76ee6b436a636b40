/*
 * Sends driver home requests over XTCPUtil and hands each reply to the inherited mProduct with a
 * status code telling which request it answers: 0 for token checks, 3 for the work-state query,
 * and for outInAction whatever code the caller passes. Every failure, whether a send error or an
 * exception thrown while handling the reply, is reported as a null result with status -1.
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

public class DriverHomeHandler extends DriverHomeProduct{

    private static final String TAG = Util.getActivitySimName(DriverHomeHandler.class);

    @Override
    public <T> void verifyToken(T jsonObject) {
        execute(jsonObject,0);
    }

    @Override
    public <T> void getTaxiIsWork(T jsonObject) {
        execute(jsonObject,3);
    }

    @Override
    public <T, V> void outInAction(T jsonObject, V code) {
       // The code is cast straight to int, so it must be an Integer and must not clash with 0, 3
       // or -1 if the receiver is to tell the replies apart.
       int status = (int) code;
        execute(jsonObject,status);
    }

    @Override
    public <T, V> void execute(T jsonObject, V code) {
        // Made final so the anonymous callback can use it to tag the reply.
        final int status = (int) code;
        XTCPUtil.send(1, (JSONObject) jsonObject, new XTCPUtil.XNetCallback() {
            @Override
            public void onSuc(String result) {
                ETLog.d(TAG, "status:"+status+":onSuc->" + result);
                try {
                    mProduct.resultCall(result,status);
                } catch (Exception e) {
                    e.printStackTrace();
                    ETLog.d(TAG, e.toString());
                    // An exception thrown by the receiver itself sends it a second call, this time
                    // with null and -1.
                    mProduct.resultCall(null,-1);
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
                mProduct.resultCall(null,-1);
            }
        });
    }
}
