/* Stand-in for xc.lib's Utils (library not available here): resolves a picked image's Uri to its file path
 * through the content resolver. */
package com.xc.lib.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** 通用工具。 */
public class Utils {

	/** The file path of a file: Uri or of a media content Uri; null if the resolver doesn't know it. */
	public static String uriToDir(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
