/* Stand-in for rey material's ThemeManager (library not available here): records the theme count and the
 * current theme given to init; there is no theme switching. */
package com.rey.material.app;

import android.content.Context;

/** 主题管理（只记录 init 的值）。 */
public class ThemeManager {
	private static ThemeManager instance;
	private final int themeCount;
	private final int currentTheme;

	private ThemeManager(int themeCount, int currentTheme) {
		this.themeCount = themeCount;
		this.currentTheme = currentTheme;
	}

	/** @param dispatcher not used (callers pass null) */
	public static void init(Context context, int totalTheme, int defaultTheme, Object dispatcher) {
		instance = new ThemeManager(totalTheme, defaultTheme);
	}

	/** The manager init made; null before init. */
	public static ThemeManager getInstance() {
		return instance;
	}

	public int getCurrentTheme() {
		return currentTheme;
	}
}
