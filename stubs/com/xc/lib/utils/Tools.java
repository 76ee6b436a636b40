/* Stand-in for xc.lib's Tools (library not available here): bounded bitmap decoding and a view-size
 * callback after layout. */
package com.xc.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewTreeObserver;

/** 常用工具。 */
public class Tools {

	public interface ViewSizeListener {
		void onSize(int width, int height);
	}

	/** Calls listener once with the view's size after its next layout. */
	public static void getViewSize(final View view, final ViewSizeListener listener) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				listener.onSize(view.getWidth(), view.getHeight());
			}
		});
	}

	/**
	 * Decodes the image file so that its long side fits max(maxW, maxH) and its short side
	 * min(maxW, maxH), keeping the aspect ratio; null if the file can't be decoded.
	 */
	public static Bitmap decodeBitmap(String path, float maxW, float maxH) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		float scale = Math.max(Math.max(o.outWidth, o.outHeight) / Math.max(maxW, maxH),
				Math.min(o.outWidth, o.outHeight) / Math.min(maxW, maxH));
		o.inJustDecodeBounds = false;
		o.inSampleSize = 1;
		while (scale >= o.inSampleSize * 2) {
			o.inSampleSize *= 2;
		}
		Bitmap bm = BitmapFactory.decodeFile(path, o);
		float rest = scale / o.inSampleSize;
		if (bm == null || rest <= 1) {
			return bm;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() / rest),
				Math.round(bm.getHeight() / rest), true);
		bm.recycle();
		return scaled;
	}
}
