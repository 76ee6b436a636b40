/*
 * Sends the login request over XTCPUtil and passes the reply to the inherited mProduct with status
 * 1, ignoring the code argument. On a send error, or an exception while the reply is handled, it
 * shows the network-timeout string through the inherited context and reports null with status -1.
 */
package cn.com.valmevo.qcxtaxisj.factory;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import org.json.JSONObject;

public class LoginHandler extends Product {
    private static final String TAG = Util.getActivitySimName(LoginHandler.class);

    @Override
    public <T, V> void execute(T jsonObject, V code) {
        XTCPUtil.send(1, (JSONObject) jsonObject, new XTCPUtil.XNetCallback() {
            @Override
            public void onSuc(String result) {
                ETLog.d(TAG, "onSuc->" + result);
                try {
                    // Status 1 is fixed here, so the receiver can only tell success (1) from
                    // failure (-1).
                    mProduct.resultCall(result,1);
                } catch (Exception e) {
                    e.printStackTrace();
                    ETLog.d(TAG, e.toString());
                    // Uses the inherited context to read the string and show the toast, so that
                    // context must be set before a reply arrives.
                    ToastUtil.show(context, context.getString(R.string.error_net_timeout));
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
                ToastUtil.show(context, context.getString(R.string.error_net_timeout));
                mProduct.resultCall(null,-1);
            }
        });
    }

}
