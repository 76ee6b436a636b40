/* Stand-in for xc.lib's LayoutUtils (library not available here): scales sizes given for a 720-pixel-wide
 * design to the screen width ScreenConfig recorded. */
package com.xc.lib.layout;

/** 屏幕适配：设计稿宽 720px。 */
public class LayoutUtils {
	private static final float DESIGN_W = 720f;

	/** px on the 720-wide design, as pixels on this screen (ScreenConfig.init must have run). */
	public static int getRate4px(float px) {
		return Math.round(px * ScreenConfig.SCRREN_W / DESIGN_W);
	}
}
