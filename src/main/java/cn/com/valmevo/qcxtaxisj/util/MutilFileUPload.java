/*
 * Uploads one or many local image files through FileUploadUtils, and passes back unchanged any
 * path that starts with "http" as already uploaded. The batch methods upFile and upFileForEntity
 * each reset the shared SUC, FAIL and COUNT counters and start one AloneUpload or
 * AloneUploadEntity per item. They fire the caller's callback once the counters show that the
 * items have reported. close() only suppresses the final callback of the list-based upFile. The
 * static helpers build UPEntity lists from paths and tags, check that all uploads succeeded, and
 * reorder the uploaded results by tag.
 */
package cn.com.valmevo.qcxtaxisj.util;

import cn.com.valmevo.qcxtaxisj.util.FileUploadUtils.Callback;

import com.xc.lib.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MutilFileUPload {
	/**
	 * Counters shared by both batch methods; starting a new batch resets them, so batches on one
	 * instance should not overlap.
	 */
	private int SUC = 0;
	private int COUNT = 0;
	private int FAIL = 0;
	private List<String> files;
	private List<String> result;
	private boolean isClose = false;

	/**
	 * 停止上传
	 */
	public void close() {
		// isComplete checks this flag, so after close() the list-based upFile never delivers its
		// final callback even when every item finishes; uploads already started are not cancelled
		// here.
		this.isClose = true;
	}

	/**
	 * 上传单张图片
	 *
	 * @param path
	 * @param callback
	 */
	public static void upFile(String path, Callback<String> callback) {
		// Remote paths are returned as they are, without uploading.
		if (path != null && path.startsWith("http")) {
			callback.onSucess(path);
		} else {
			FileUploadUtils.uploadFile(new File(path), callback);
		}
	}

	public void upFile(final List<String> files, final Callback<List<String>> callback) {
		this.files = files;
		SUC = 0;
		FAIL = 0;
		// With an empty list no item reports, so the callback is not invoked.
		COUNT = files.size();
		if (result == null) {
			result = new ArrayList<String>();
		} else {
			result.clear();
		}
		for (int i = 0; i < COUNT; i++) {
			new AloneUpload(files.get(i), new Callback<String>() {
				@Override
				public void onSucess(String t) {
					SUC++;
					// Entries are added in the order the callbacks arrive, not by input index.
					result.add(t);
					if (isComplete()) {
						callback.onSucess(result);
					}
				}

				@Override
				public void onFailure(HttpException e) {
					FAIL++;
					// A failed item still adds an empty string, so the final list has one entry
					// per input path.
					result.add("");
					if (isComplete()) {
						callback.onSucess(result);
					}
				}
			}).run();
		}
	}

	private boolean isComplete() {
		// True once every started item has reported, success or failure, and close() has not been
		// called.
		boolean flag = SUC + FAIL >= COUNT && !isClose;
		return flag;
	}

	public void upFileForEntity(List<UPEntity> datas, final Callback<List<UPEntity>> callback) {
		// A new list for each call, unlike upFile, which reuses its result field.
		final List<UPEntity> result = new ArrayList<UPEntity>();
		SUC = 0;
		FAIL = 0;
		COUNT = datas.size();
		for (int i = 0; i < COUNT; i++) {
			new AloneUploadEntity(datas.get(i), new Callback<UPEntity>() {
				@Override
				public void onSucess(UPEntity t) {
					SUC++;
					result.add(t);
					// Only successes are counted, but AloneUploadEntity reports upload failures
					// through onSucess with isSuc false, so those items are counted here too.
					if (SUC >= COUNT) {
						callback.onSucess(result);
					}
				}

				@Override
				public void onFailure(HttpException e) {
				}
			}).run();
		}
	}

	/**
	 * 对上传的结果进行排序
	 *
	 * @param tags
	 */
	public static List<String> sortForEntity(List<UPEntity> data, String[] tags) {
		// Loops over data's size and reads tags[i], so tags needs at least that many entries; for
		// example, entities tagged b then a with after values B and A, sorted with tags {a, b},
		// give [A, B].
		int len = data.size();
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < len; i++) {
			result.add(getByTag(tags[i], data));
		}
		return result;
	}

	public static String getByTag(String tag, List<UPEntity> data) {
		int len = data.size();
		for (int i = 0; i < len; i++) {
			if (tag.equals(data.get(i).tag)) {
				return data.get(i).after;
			}
		}
		// A tag with no match yields an empty string in the sorted list.
		return "";
	}

	public static List<UPEntity> convertEntity(List<String> data, String[] tags) {
		List<UPEntity> entitys = new ArrayList<UPEntity>();
		int len = data.size();
		for (int i = 0; i < len; i++) {
			// Each entity starts unsent with an empty after; tags[i] is paired with the path at
			// the same index i, which goes into before.
			UPEntity entity = new UPEntity(tags[i], false, data.get(i), "");
			entitys.add(entity);
		}
		return entitys;
	}

	public static boolean checkSuc(List<UPEntity> datas) {
		int len = datas.size();
		for (int i = 0; i < len; i++) {
			// An empty list returns true.
			if (datas.get(i).isSuc == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Pairs a tag with a source path (before) and the uploaded result (after); isSuc records
	 * whether the upload went through.
	 */
	public static class UPEntity {
		public String tag;
		public boolean isSuc = false;
		public String before;
		public String after;

		public UPEntity(String tag, boolean isSuc, String before, String after) {
			this.tag = tag;
			this.isSuc = isSuc;
			this.before = before;
			this.after = after;
		}
	}

	class AloneUpload {
		private Callback<String> callback;
		private String file;

		public AloneUpload(String file, Callback<String> callback) {
			this.file = file;
			this.callback = callback;
		}

		public void run() {
			if (file.startsWith("http")) {
				callback.onSucess(file);
			} else {
				FileUploadUtils.uploadFile(new File(file), callback);
			}
		}
	}

	class AloneUploadEntity {
		private Callback<UPEntity> callback;
		private UPEntity file;

		public AloneUploadEntity(UPEntity file, Callback<UPEntity> callback) {
			this.file = file;
			this.callback = callback;
		}

		public void run() {
			// Remote paths are marked successful and copied into after, without uploading.
			if (file.before.startsWith("http")) {
				file.isSuc = true;
				file.after = file.before;
				callback.onSucess(file);
			} else {
				FileUploadUtils.uploadFile(new File(file.before), new Callback<String>() {
					@Override
					public void onSucess(String t) {
						file.isSuc = true;
						file.after = t;
						callback.onSucess(file);
					}

					@Override
					public void onFailure(HttpException e) {
						// Failure is still delivered through onSucess, with isSuc false and after
						// left unchanged, so callers check isSuc or use checkSuc.
						file.isSuc = false;
						callback.onSucess(file);
					}
				});
			}
		}
	}
}
