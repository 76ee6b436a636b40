/* Stand-in for the android-crop library's CropImageIntentBuilder (library not available here): builds the
 * system "com.android.camera.action.CROP" intent, square crop of the source image saved to the output Uri. */
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/** 裁剪图片的 Intent 构造器。 */
public class CropImageIntentBuilder {
	private final int outputX;
	private final int outputY;
	private final Uri output;
	private int outlineColor;
	private Uri source;

	/** outputX/outputY are the size in pixels of the cropped image written to output. */
	public CropImageIntentBuilder(int outputX, int outputY, Uri output) {
		this.outputX = outputX;
		this.outputY = outputY;
		this.output = output;
	}

	/** Colour of the crop frame, passed as the "outlineColor" extra. */
	public CropImageIntentBuilder setOutlineColor(int color) {
		this.outlineColor = color;
		return this;
	}

	public CropImageIntentBuilder setSourceImage(Uri source) {
		this.source = source;
		return this;
	}

	/** The crop intent; the cropper answers RESULT_OK once output is written. */
	public Intent getIntent(Context context) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("outlineColor", outlineColor);
		intent.putExtra("output", output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}
}
