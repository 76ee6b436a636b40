/*
 * Prepares app storage: init creates the store directory and an image directory and records the
 * image path for later use. The image directory prefers app-specific external storage and falls
 * back to internal storage. Static helpers work on files in those places: a mount check, a regex
 * file-name filter, JPEG saving and size lookup.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * 文件目录管理（单例，由 TaxiApp 注册为 "fileManager"）：init 时建好存放目录 Util.storePath 和图片目录 imagePath
 */
public class FileManager {

	private static final FileManager instance = new FileManager();

	/** 图片目录（不以 "/" 结尾），init 后可用 */
	public static String imagePath;

	private FileManager() {
	}

	public static FileManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		new File(Util.storePath).mkdirs();
		// getExternalFilesDir returns null when external storage is unavailable, hence the
		// internal fallback.
		File images = context.getExternalFilesDir("image");
		if (images == null) {
			images = new File(context.getFilesDir(), "image");
		}
		images.mkdirs();
		imagePath = images.getAbsolutePath();
	}

	/** 外部存储（SD 卡）是否已挂载 */
	public static boolean hasSdcard() {
		return FileUtils.hasSdcard();
	}

	/** 文件名与正则 regex 相符的过滤器 */
	public static FilenameFilter filter(final String regex) {
		return new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// matches needs the whole name to fit the regex, so .*\.jpg accepts a.jpg while
				// jpg alone accepts only a file named exactly jpg.
				return name.matches(regex);
			}
		};
	}

	/** 把图片以 JPEG 存为 dir 下的 name；图片为空或写入失败时不存 */
	public static void savaBitmap(File dir, String name, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			try {
				// JPEG at quality 90 of 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 文件的字节数 */
	public static long getFileSize(File file) {
		// File.length returns 0 for a file that does not exist.
		return file.length();
	}
}
