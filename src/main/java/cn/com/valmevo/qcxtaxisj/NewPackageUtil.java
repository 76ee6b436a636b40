/*
 * Works with APK files through the package manager and a native patch routine. patchApk builds a
 * new APK from a base file and a patch file, then accepts the result only if the package manager
 * can read it as an archive. install uses the same check before it hands the file to the system
 * installer.
 */
package cn.com.valmevo.qcxtaxisj;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

public class NewPackageUtil {
	static {
		// The native library must load before patch can be called; the static block runs when the
		// class is first used.
		System.loadLibrary("easytaxi_p");
	}

	private native static int patch(String oldFile, String newFile,
			String patchFile);

	/**
	 * Returns the installed package's public source path, or its sourceDir when that is empty.
	 * Returns null if the package is not installed or the lookup throws.
	 */
	public static String loadApk(Context ctx, String packageName) {
		String apkPath = null;
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(packageName,
					0);
			ApplicationInfo ai = pi.applicationInfo;
			if (!TextUtils.isEmpty(ai.publicSourceDir)) {
				apkPath = ai.publicSourceDir;
			} else {
				apkPath = ai.sourceDir;
			}
		} catch (Exception e) {
		}
		return apkPath;
	}

	/**
	 * Returns -1 when the file cannot be read as an archive, because the null PackageInfo throws
	 * and the exception is caught.
	 */
	public static int getApkVersion(Context ctx, String apkPath) {
		int version = -1;
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageArchiveInfo(
					apkPath, 0);
			version = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public static boolean checkApkCorrect(Context ctx, String apkPath) {
		boolean ret = false;
		try {
			if (ctx.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Succeeds only when the native patch returns 0 and newFile then parses as an APK. Any
	 * exception gives false.
	 */
	public static boolean patchApk(Context ctx, String basePkg,
			String newFile, String patchFile) {
		boolean ret = false;
		try {
			if (0 == patch(basePkg, newFile, patchFile)) {
				if (checkApkCorrect(ctx, newFile)) {
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void install(Application app, String path) {
		// Does nothing when the file does not parse as an APK. NEW_TASK is set because the intent
		// is started from an Application, not an Activity.
		if (checkApkCorrect(app, path)) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + path),
					"application/vnd.android.package-archive");
			app.startActivity(i);
		}
	}
}
