/* Stand-in for Umeng share's UMImage (share service SDK, not available here): holds the bitmap ShareAction attaches. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** 分享用的图片。 */
public class UMImage {
	private final Bitmap bitmap;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
