/*
 * Verifies a downloaded update archive by having the package manager parse it and comparing the
 * package name it declares with this app's own.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 检查下载的更新包。
 */
public class TestUpdate {

	/**
	 * 路径上的文件是一个完整的安装包，并且是本应用的包。
	 */
	public static boolean checkApkCorrect(Context context, String path) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		// A null info means the package manager could not parse the file as a package.
		return info != null && context.getPackageName().equals(info.packageName);
	}
}
