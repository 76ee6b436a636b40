/*
 * Small view helpers: one maps a data index to the row view a list currently shows, and one starts
 * an activity without crashing when no activity handles the intent.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 界面小工具
 */
public class UIUtil {

	/** 列表中第 index 条数据当前显示的行视图，不在屏幕上时为 null */
	public static View getIndexView(AbsListView listView, int index) {
		if (listView == null || index < 0) {
			return null;
		}
		// Row views count header views, so data index 0 sits after them; with 2 headers, first
		// visible position 3 and index 5, the child is 5+2-3=4.
		int headers = listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
		int child = index + headers - listView.getFirstVisiblePosition();
		// A row scrolled off screen falls outside 0..childCount-1 and gives null.
		return child >= 0 && child < listView.getChildCount() ? listView.getChildAt(child) : null;
	}

	/** 打开页面，没有能处理的页面时只记日志 */
	public static void safeOpenLink(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("UIUtil", "no activity for " + intent, e);
		}
	}
}
