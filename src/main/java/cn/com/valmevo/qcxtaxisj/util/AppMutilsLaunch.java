/*
 * Tells the main process apart from the app's other processes by finding this process id in the
 * running process list.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * 多进程判断：应用的其他进程（如推送、定位进程）启动时不必再做主进程的初始化
 */
public class AppMutilsLaunch {

	/** 当前进程不是名为 processName 的主进程时为 true */
	public static boolean isMutil(Context context, String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		if (infos != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : infos) {
				if (info.pid == pid) {
					return !processName.equals(info.processName);
				}
			}
		}
		// When there is no list, or no entry for this pid, the process is treated as the main one.
		return false;
	}
}
