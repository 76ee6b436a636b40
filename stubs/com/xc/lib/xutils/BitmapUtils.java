/* Stand-in for xUtils' BitmapUtils (library not available here): shows images through ImageLoader, that is
 * Picasso. */
package com.xc.lib.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.xc.lib.imageloader.ImageLoader;

/** 图片显示工具。 */
public class BitmapUtils {
	private final ImageLoader loader;

	public BitmapUtils(Context context, String cacheDir) {
		loader = new ImageLoader(cacheDir);
	}

	/** Loads uri (a URL or an absolute file path) into view. */
	public void display(ImageView view, String uri) {
		loader.displayImage(uri, view, 0);
	}
}
