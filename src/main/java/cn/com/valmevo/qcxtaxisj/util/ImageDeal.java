/*
 * Shrinks local images into a working folder on a background thread and reports the resulting
 * paths. configDstDir must be called before convert, because the worker builds each output path
 * from dstDir. configDstSize sets the value passed to ImageZip.imageZoom, which is 100 by default.
 * Each output keeps its source's file name, so two sources with the same name overwrite one
 * another.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.xc.lib.utils.ImageZip;
import com.xc.lib.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageDeal {


	public static interface ConvertCallback {
		void complete(List<String> files);
	}

	private String dstDir;
	private double dstSize = 100;

	public ImageDeal configDstDir(String dstDir) {
		this.dstDir = dstDir;
		File dir = new File(dstDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Every plain file already in the folder is deleted each time the folder is configured;
		// subfolders are kept.
		clear(dir);
		return this;
	}

	public void clear(File dir) {
		if (dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file != null && !file.isDirectory()) {
					file.delete();
				}
			}
		}
	}

	public ImageDeal configDstSize(double dstSize) {
		this.dstSize = dstSize;
		return this;
	}
	public void deal(String src,String dstFile){
		try{
			Bitmap bm = ImageZip.imageZoom(Tools.decodeBitmap(
					src, 1280.0F, 720.0F),
					dstSize);
			FileOutputStream out = new FileOutputStream(dstFile);
			// PNG is lossless, so the quality value 90 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			bm.recycle();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * A null or empty path with a callback completes at once, on the calling thread, with an empty
	 * list.
	 */
	public void convert(String src,ConvertCallback callback){
		if(callback != null &&  (src==null || TextUtils.isEmpty(src))){
			callback.complete(new ArrayList<String>());
			return;
		}
		List<String> srcs = new ArrayList<String>();
		srcs.add(src);
		convert(srcs, callback);
	}

	public void convert(List<String> src,ConvertCallback callback){
		// An empty or null list is handed straight back to the callback on the calling thread.
		// Non-empty lists are processed on a new thread, and complete then runs on that thread,
		// not on the UI thread.
		if(callback != null &&  (src==null || src.size()==0)){
			callback.complete(src);
			return;
		}
		new ConvertThreard(src,callback).start();
	}
	private class ConvertThreard extends Thread{
		List<String> imgs;
		ConvertCallback callback;
		public ConvertThreard(List<String> imgs,ConvertCallback callback){
			this.imgs = imgs;
			this.callback = callback;
		}
		@Override
		public void run() {
			int len = imgs.size();
			List<String> dstimgs = new ArrayList<String>();
			for(int i=0;i<len;i++){
				String file = imgs.get(i);
				// Remote http addresses and paths that do not exist are passed through unchanged,
				// so the result keeps the input's order and length.
				if(file.startsWith("http") || !new File(file).exists()){
					dstimgs.add(file);
					continue;
				}
				String dstfile = dstDir+"/"+getFileName(file);
				// If deal fails it only prints the error, yet the destination path is still
				// reported.
				deal(file, dstfile);
				dstimgs.add(dstfile);
			}
			if(len > 0 && callback != null){
				callback.complete(dstimgs);
			}
		}

	}

	/**
	 * Returns the text after the last '/', e.g. "/sdcard/a/b.jpg" gives "b.jpg"; a string without
	 * '/' is returned whole, because lastIndexOf gives -1.
	 */
	public String getFileName(String uri) {

		return uri.substring(uri.lastIndexOf("/") + 1);
	}


}
