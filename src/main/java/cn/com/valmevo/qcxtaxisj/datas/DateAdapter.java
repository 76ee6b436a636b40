/*
 * Converts between Date and the server's text timestamps for every Gson that registers this
 * adapter. Reading turns an empty string into null and a badly formatted one into a
 * JsonParseException. Writing uses the same pattern, so a stored book reads back the same way.
 */
package cn.com.valmevo.qcxtaxisj.datas;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Gson 的日期转换：服务器日期为 "yyyy-MM-dd HH:mm:ss" 字符串，空串读作 null。
 */
public class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// getAsString throws if the element is not a single value, such as a JSON object.
		String s = json.getAsString();
		if (s.length() == 0) {
			return null;
		}
		try {
			// A new formatter on each call means no SimpleDateFormat instance is shared between
			// threads. Both directions use the device's default time zone.
			return new SimpleDateFormat(FORMAT).parse(s);
		} catch (ParseException e) {
			// The bad text becomes the exception message, so it shows up in the Gson error.
			throw new JsonParseException(s, e);
		}
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(new SimpleDateFormat(FORMAT).format(src));
	}
}
