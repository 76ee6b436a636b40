package cn.com.valmevo.qcxtaxisj.deltaupdate;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.Update;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;

/**
 * Version update: asks the server for the newest version (versionAction/checkUpdate) and, when it
 * differs from the installed one, has the system DownloadManager fetch the package; its
 * notification opens the installer. The server's patchPath (a delta against this build) is not
 * used, as no patch tool is available here, so the full package at path is fetched.
 */
public class DeltaUpdate {
    public static void update(final Application app) {
        UtilData.checkUpdate(new LoadCallback<Result<Update>>() {
            @Override
            public void handle(Result<Update> result) {
                Update update = result.getData();
                if (!result.ok() || update == null || TextUtils.isEmpty(update.fullUrl)
                        || TextUtils.isEmpty(update.newVersion) || update.newVersion.equals(TaxiApp.versionName)) {
                    return;
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(update.fullUrl));
                request.setTitle(update.newVersion);
                request.setMimeType("application/vnd.android.package-archive");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            }
        });
    }
}
