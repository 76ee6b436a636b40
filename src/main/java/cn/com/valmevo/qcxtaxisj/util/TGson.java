/*
 * Parses JSON into a given class with one shared Gson that uses DateAdapter for Date and its
 * subclasses; callers cast the returned Object.
 */
package cn.com.valmevo.qcxtaxisj.util;

import cn.com.valmevo.qcxtaxisj.datas.DateAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class TGson {

	private static Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(Date.class, new DateAdapter())
			.create();

	public static Object getObject(String json, Class<?> classOfT) {
		return gson.fromJson(json, classOfT);
	}

}
