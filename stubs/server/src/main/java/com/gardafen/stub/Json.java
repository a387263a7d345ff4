// Part of the stand-in for the app's API server (stubs/server): small JSON, money, time and paging helpers.
// Uses only the basic org.json API, so it compiles against Maven's org.json and android-all's alike.
package com.gardafen.stub;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Json {

	/** An error the app shows: the reply gets success false and this message. */
	static class ApiError extends RuntimeException {
		ApiError(String message) {
			super(message);
		}
	}

	private Json() {
	}

	/** Builds an object from key, value pairs; a null value leaves its key out. */
	static JSONObject obj(Object... keyValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				if (keyValues[i + 1] != null) {
					json.put((String) keyValues[i], keyValues[i + 1]);
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	static JSONObject put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	static JSONArray arr(Collection<?> values) {
		JSONArray array = new JSONArray();
		for (Object value : values) {
			array.put(value);
		}
		return array;
	}

	static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	static JSONObject parse(String text) {
		try {
			return text == null || text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
		} catch (JSONException e) {
			throw new ApiError("请求格式错误");
		}
	}

	static JSONObject envelope(boolean success, String message, Object response) {
		return obj("success", success, "message", message, "response", response == null ? "" : response);
	}

	/** Money as the app prints it: "¥ 1,280.00". */
	static String price(double amount) {
		DecimalFormat format = new DecimalFormat("###,##0.00", new DecimalFormatSymbols(Locale.US));
		return "¥ " + format.format(amount);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	/** One page of a list: {page:{current_page,num_pages,limit_value,total_count}, entries:[...]}. */
	static JSONObject page(List<?> all, int page, int limit) {
		int current = Math.max(page, 1);
		int pages = Math.max(1, (all.size() + limit - 1) / limit);
		JSONArray entries = new JSONArray();
		for (int i = (current - 1) * limit; i < Math.min(all.size(), current * limit); i++) {
			entries.put(all.get(i));
		}
		return obj("page", obj("current_page", current, "num_pages", pages, "limit_value", limit,
				"total_count", all.size()), "entries", entries);
	}

	static boolean contains(String text, String keyword) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
	}
}
