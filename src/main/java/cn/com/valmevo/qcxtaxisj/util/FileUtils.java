/*
 * Reports whether external storage is mounted by comparing its state string with MEDIA_MOUNTED.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.os.Environment;

/**
 * 文件相关判断
 */
public class FileUtils {

	/** 外部存储（SD 卡）是否已挂载 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
