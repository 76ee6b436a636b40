/* Stand-in for xc.lib's ImageSelect (library not available here): opens the system image picker. */
package com.xc.lib.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/** 图片选择。 */
public class ImageSelect {
	private final Activity activity;

	public ImageSelect(Activity activity) {
		this.activity = activity;
	}

	/** Starts the picker; the chosen image's Uri comes back as data of onActivityResult(requestCode). */
	public void openPhotoAlbum(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}
}
