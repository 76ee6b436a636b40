/* Stand-in for xc.lib's ImageLoader (library not available here): hands the loading on to Picasso. */
package com.xc.lib.imageloader;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/** 图片加载：网络地址或本地文件路径显示到 ImageView。 */
public class ImageLoader {

	/** @param cacheDir not used: Picasso keeps its own memory and HTTP cache */
	public ImageLoader(String cacheDir) {
	}

	/**
	 * Loads uri (a URL, or an absolute file path) into view.
	 * @param defaultRes shown while loading and on failure; 0 for none
	 */
	public void displayImage(String uri, ImageView view, int defaultRes) {
		Picasso picasso = Picasso.with(view.getContext());
		RequestCreator rc = uri != null && uri.startsWith("/") ? picasso.load(new File(uri)) : picasso.load(uri);
		if (defaultRes != 0) {
			rc.placeholder(defaultRes).error(defaultRes);
		}
		rc.into(view);
	}
}
