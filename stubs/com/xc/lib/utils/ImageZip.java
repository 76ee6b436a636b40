/* Stand-in for xc.lib's ImageZip (library not available here): scales a bitmap down until it fits a size in
 * KB. */
package com.xc.lib.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** 图片压缩。 */
public class ImageZip {

	/**
	 * Returns bm if it encodes (as PNG) to at most maxKB; otherwise a copy scaled by the square root of
	 * the size ratio, and bm is recycled.
	 */
	public static Bitmap imageZoom(Bitmap bm, double maxKB) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		double kb = out.size() / 1024.0;
		if (kb <= maxKB) {
			return bm;
		}
		double r = Math.sqrt(kb / maxKB);
		Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max(1, (int) (bm.getWidth() / r)),
				Math.max(1, (int) (bm.getHeight() / r)), true);
		bm.recycle();
		return scaled;
	}
}
