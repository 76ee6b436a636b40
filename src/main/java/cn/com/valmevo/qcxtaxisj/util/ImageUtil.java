/*
 * Decodes in two passes. The first reads only the bounds to choose a power-of-two sample size. The
 * second decodes the real bitmap, which is then scaled to fit the limits and compressed as JPEG in
 * falling quality steps until it fits the byte budget.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片缩放与压缩：把 Uri 指向的图片缩到指定宽高以内，再压成不超过指定字节数的 JPEG。
 */
public class ImageUtil {

	/**
	 * @param width      最大宽度，不大于 0 时不限
	 * @param height     最大高度，不大于 0 时不限
	 * @param maxBytes   JPEG 的最大字节数
	 * @param minQuality 最低压缩质量；到此质量仍超限时返回此质量的结果
	 * @return JPEG 数据；图片读不出时为 null
	 */
	public static byte[] getResizedImageData(int width, int height, int maxBytes, int minQuality,
			Uri uri, Context context) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decode(context, uri, opts);
			boolean bounded = width > 0 || height > 0;
			opts.inSampleSize = 1;
			// Doubles the sample size while halving once more would still meet a limit; a
			// 4000-wide image with width 800 stops at 4, about 1000 px.
			while (bounded && ((width > 0 && opts.outWidth / (opts.inSampleSize * 2) >= width)
					|| (height > 0 && opts.outHeight / (opts.inSampleSize * 2) >= height))) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = decode(context, uri, opts);
			if (bitmap == null) {
				return null;
			}
			// The smaller ratio keeps both limits and the aspect ratio; in the example, 800 / 1000
			// gives 0.8.
			float scale = Math.min(width > 0 ? (float) width / bitmap.getWidth() : 1,
					height > 0 ? (float) height / bitmap.getHeight() : 1);
			if (scale < 1) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
						Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int quality = 100;
			// Starts at 100 and drops by 10. With minQuality 50 the last try is at 50, with 55 it
			// is at 60, and that last output is returned even if still too large.
			do {
				out.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				quality -= 10;
			} while (out.size() > maxBytes && quality >= minQuality);
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts) throws Exception {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/** 字节数组转位图；bytes 为 null 时返回 null */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}
}
