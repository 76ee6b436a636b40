/* Stand-in for xc.lib's ScreenConfig (library not available here): records the screen width that
 * LayoutUtils scales by. */
package com.xc.lib.layout;

import android.content.Context;

/** 屏幕参数。 */
public class ScreenConfig {
	/** Screen width in pixels, set by init. */
	public static int SCRREN_W;

	public static void init(Context context) {
		SCRREN_W = context.getResources().getDisplayMetrics().widthPixels;
	}
}
