/* Stand-in for the bitmapfun sample's ImageFetcher (library not available here): loads images with Picasso,
 * which keeps its own memory and disk caches, so flushing and closing the cache have nothing to do. */
package com.google.bitmapfun;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/** 网络图片加载。 */
public class ImageFetcher {
	private boolean fadeIn = true;

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/** 把 url 的图片放进 imageView，加载中和失败时显示 placeholder */
	public void loadImage(String url, ImageView imageView, int placeholder) {
		RequestCreator request = Picasso.with(imageView.getContext()).load(url).placeholder(placeholder).error(placeholder);
		if (!fadeIn) {
			request.noFade();
		}
		request.into(imageView);
	}

	public void flushCache() {
	}

	public void closeCache() {
	}
}
