/*
 * Lazily creates one shared BitmapUtils whose cache directory is "/cache" under the app's download
 * directory; the context passed on the first call is the one used.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.Context;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;

import com.xc.lib.xutils.BitmapUtils;

public class TaxiImageLoader {

    private static BitmapUtils instance;

    public static BitmapUtils getInstance(Context ctx) {

        if (instance == null) {
            instance = new BitmapUtils(ctx, TaxiApp.getMSdcarDownloadDir() + "/cache");
        }
        return instance;
    }
}
