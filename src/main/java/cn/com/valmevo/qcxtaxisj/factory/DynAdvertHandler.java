/*
 * Sends a JSON request through XTCPUtil and reports, through mProduct.resultCall, the picture URL
 * of the first returned advert or null.
 */
package cn.com.valmevo.qcxtaxisj.factory;

import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynAdvertHandler extends Product{

    private static final String TAG = Util.getActivitySimName(DynAdvertHandler.class);

    @Override
    public <T> void execute(T t) {
        XTCPUtil.send(1L, (JSONObject) t, new XTCPUtil.XNetCallback() {
            @Override
            public void onStart() {
                ETLog.d(TAG, "onStart");
            }

            @Override
            public void onSuc(String result) {
                ETLog.d(TAG, "onSuc->" + result);
                String url = null;
                try {
                    JSONObject json = new JSONObject(result);
                    int errorcode = json.getInt("error");
                    // error must be present and equal 0 before the URL is read:
                    // {"error":0,"datas":[{"_PIC_URL":"u"}]} gives resultCall("u", 1), while
                    // {"error":3} gives resultCall(null, 1).
                    if (errorcode == 0) {
                        JSONArray arr = json.getJSONArray("datas");
                        if (arr != null && arr.length() > 0) {
                            json = arr.getJSONObject(0);
                            // A first item without _PIC_URL still counts as success, with a null
                            // URL.
                            if (json.has("_PIC_URL"))
                                url = json.get("_PIC_URL").toString();
                        }
                    }
                    mProduct.resultCall(url, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("error----->>>" + e.toString());
                    mProduct.resultCall(null, -1);
                }
            }

            @Override
            public void onComplete() {
                ETLog.d(TAG, "onComplete");
            }

            @Override
            public void error(Throwable e, int errorcode) {
                ETLog.d(TAG, "error");
                mProduct.resultCall(null, -1);
            }
        });
    }
}
