/*
 * Downloads an APK from a URL, shows progress in a non-cancelable dialog, and opens the system
 * installer when the file passes a check. execute names the target file and picks the folder. The
 * dialog's onBuildDone removes any old copy and starts downloadApk, and download streams the file
 * in an AsyncTask whose callbacks update the progress views and then install or report failure.
 * TaxiState.updating is true while the transfer runs.
 */
package cn.com.valmevo.qcxtaxisj.factory;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.common.Callback;
import cn.com.valmevo.qcxtaxisj.util.FileManager;
import cn.com.valmevo.qcxtaxisj.util.TestUpdate;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersonDownHandler extends Product {

    private static final String TAG = Util.getActivitySimName(VersonDownHandler.class);

    private String newversion;
    private String path;
    private String name;
    private TextView percentage;
    private TextView progressValue;
    private ProgressBar mProgress;

    private String storePath;

    /**
     * Target APK file; set in onBuildDone before download opens it for writing.
     */
    private File dowingDir;

    @Override
    public <T> void execute(T t) {
        // t must be a String array holding the new version at index 0 and the download URL at
        // index 1.
        String[] obj = (String[]) t;
        newversion = obj[0];
        path = obj[1];

        // The file name is the part after the last slash, with .apk added if missing: .../app/taxi
        // becomes taxi.apk, and .../a.apk stays a.apk. If the URL has no slash, name is not set
        // here.
        int startPos = path.lastIndexOf("/");
        if (startPos >= 0) {
            name = path.substring(startPos + 1);
            if (!name.endsWith(".apk")) {
                name = name + ".apk";
            }
        }
        // Uses the external storage root when a card is present, otherwise the app's cache
        // directory.
        if (FileManager.hasSdcard()) {
            storePath = Environment.getExternalStorageDirectory()
                    + "/";
        } else {
            storePath = context.getCacheDir()
                    + "/";
        }

        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(-1, -2);

                // The views are looked up before the download starts, because downloadApk and the
                // progress callback write to them.
                percentage = (TextView) dialog.findViewById(R.id.percentage);
                progressValue = (TextView) dialog.findViewById(R.id.progressValue);
                mProgress = (ProgressBar) dialog.findViewById(R.id.progressBar);
                dowingDir = new File(storePath, name);
                // A leftover file with the same name is removed before the new download writes to
                // it.
                if (dowingDir.exists()) {
                    dowingDir.delete();
                }
                downloadApk(path);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                fragment.dismiss();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                fragment.dismiss();
            }
        };
        builder.title("提示")
                .contentView(R.layout.verson_update);
        DialogFragment fragment = DialogFragment.newInstance(builder);
        // The dialog cannot be closed by back press or by touching outside it. context must be an
        // AppCompatActivity for the cast on the next line.
        fragment.setCancelable(false);
        fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
    }

    private void downloadApk(String path) {
        mProgress.setProgress(0);
        download(path, new Callback<String>() {

            public void handle(String param) {
                try {
                    // The installer opens only if TestUpdate.checkApkCorrect accepts the file;
                    // otherwise nothing is shown. After the installer starts, the process exits.
                    if (TestUpdate
                            .checkApkCorrect(context, param)) {
                        // 安装
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(
                                Uri.parse("file://" + param),
                                "application/vnd.android.package-archive");
                        context.startActivity(intent);
                        System.exit(0);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    ToastUtil.show(context, "安装失败");
                }
            }

            public void error(Throwable e) {
                ToastUtil.show(context, "下载失败，可能是网络问题");
            }

            public void complete() {
                // Runs after handle or error, so the flag is cleared on both outcomes.
                TaxiState.updating = false;
            }
        }, new Callback<Integer[]>() {
            public void handle(Integer[] param) {
                mProgress.setMax(param[0]);
                mProgress.setProgress(param[1]);
                // The percent comes from the bar's own values and is truncated: max 2,000,000 and
                // progress 500,000 give 0.25, shown as 25% and 25/100.
                float temp = (float) mProgress.getProgress() / mProgress.getMax();
                int progress = (int) (temp * 100);
                percentage.setText(progress + "%");
                progressValue.setText(progress + "/100");
            }
        });
    }

    /**
     * 从服务器端下载升级包
     *
     * @param path 下载文件的路径
     */
    public void download(final String path, final Callback<String> fileCallback, final Callback<Integer[]> progressCallback) {

        // doInBackground runs off the main thread, while onProgressUpdate and onPostExecute run on
        // the main thread, so the callbacks may touch views.
        new AsyncTask<Object, Integer, String>() {

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (progressCallback != null) {
                    progressCallback.handle(values);
                }
            }

            @Override
            protected final void onPostExecute(String file) {
                // A null or empty string means failure, so error is called; complete runs in
                // either case.
                if (file != null && !file.equals("")) {
                    if (fileCallback != null) {
                        fileCallback.handle(file);
                    }
                } else {
                    if (fileCallback != null) {
                        fileCallback.error(new Throwable("下载升级包失败"));
                    }
                }
                if (fileCallback != null) {
                    fileCallback.complete();
                }
            }

            @Override
            protected String doInBackground(Object... params) {
                TaxiState.updating = true;
                InputStream in = null;
                HttpURLConnection httpConn = null;
                FileOutputStream out = null;

                try {
                    // If the file cannot be opened, the task returns an empty string, which
                    // onPostExecute reports as a download failure.
                    out = new FileOutputStream(dowingDir);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    TaxiState.updating = false;
                    return "";
                }

                try {
                    URL url = new java.net.URL(path);
                    httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.setRequestMethod("GET");
                    httpConn.connect();
                    in = httpConn.getInputStream();
                    // The content length is -1 when the server does not send it; no progress is
                    // then published and the bar stays at 0.
                    int size = httpConn.getContentLength();
                    byte[] buf = new byte[4096];
                    int perent = 0;
                    int len;

                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        perent = perent + len;
                        if (size > 0) {
                            // Publishes the total and downloaded byte counts, which the progress
                            // callback reads as param[0] and param[1].
                            publishProgress(size, perent);
                        }
                    }
                    out.flush();
                    // Makes the file readable by all users, so the installer, a separate app, can
                    // open it.
                    dowingDir.setReadable(true, false);
                    return dowingDir.getAbsolutePath();
                } catch (Throwable e) {
                    e.printStackTrace();
                    TaxiState.updating = false;
                    return "";
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                        if (httpConn != null) {
                            httpConn.disconnect();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        TaxiState.updating = false;
                        // A return in finally replaces the path returned above, so a failure while
                        // closing turns a finished download into a failure.
                        return "";
                    }
                    // Clears the flag whether the transfer succeeded or failed, unless the close
                    // step above has already returned.
                    TaxiState.updating = false;
                }
            }
        }.execute();
    }

}
