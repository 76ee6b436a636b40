/*
 * Parses JSON text with Gson: an array becomes a list of objects of the given class, and a string
 * becomes a JsonObject. The string overload parses first and hands the tree to the array overload.
 */
package cn.com.valmevo.qcxtaxisj.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson 解析：JSON 数组转对象列表，字符串转 JsonObject
 */
public class XGsonUtil {

	/**
	 * exposeOnly 为 true 时只读带 @Expose 的字段
	 */
	public static <T> List<T> getListFromJson(boolean exposeOnly, String json, Class<T> cls) {
		// Text that is not a JSON array makes getAsJsonArray throw IllegalStateException.
		return getListFromJson(exposeOnly, new JsonParser().parse(json).getAsJsonArray(), cls);
	}

	public static <T> List<T> getListFromJson(boolean exposeOnly, JsonArray array, Class<T> cls) {
		// With exposeOnly, fields without @Expose are skipped and keep their defaults; a new Gson
		// is built on each call.
		Gson gson = exposeOnly ? new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create() : new Gson();
		List<T> list = new ArrayList<T>();
		for (JsonElement element : array) {
			// Elements are converted in array order, so the list keeps the JSON order.
			list.add(gson.fromJson(element, cls));
		}
		return list;
	}

	public static JsonObject getJsonObject(String json) {
		return new JsonParser().parse(json).getAsJsonObject();
	}
}
