/* Stand-in for xUtils' RequestParams (library not available here): keeps the file fields HttpUtils sends as
 * multipart/form-data. */
package com.xc.lib.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** 请求参数（文件字段）。 */
public class RequestParams {
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}

	/** The file fields in the order they were added. */
	public Map<String, File> getFileParams() {
		return files;
	}
}
