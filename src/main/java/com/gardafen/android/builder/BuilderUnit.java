/*
 * Turns parsed JSON into model objects by creating a builder class through reflection and applying
 * its onBuild to one object or to each array element. Further helpers flatten JSON into a string
 * map or into string or integer lists.
 */
package com.gardafen.android.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuilderUnit {

	/**
	 * Returns null when json is null or the builder cannot be created, so an absent nested object
	 * becomes a null field.
	 */
	public static <T, V extends BaseBuilder<T>> T build(Class<V> clazz, JSONObject json) {
		T item = null;
		if (json != null) {
			V builder = createInstance(clazz);
			if (builder != null) {
				item = builder.onBuild(json);
			}
		}
		return item;
	}

	/**
	 * Never returns null: a null array or a builder that cannot be created gives an empty list,
	 * and one builder instance serves every element.
	 */
	public static <T, V extends BaseBuilder<T>> List<T> build(Class<V> clazz, JSONArray array) {
		List<T> list = new ArrayList<T>();
		if (array != null) {
			V builder = createInstance(clazz);
			if (builder != null) {
				for (int i = 0; i < array.length(); i++) {
					list.add(builder.onBuild(array.optJSONObject(i)));
				}
			}
		}
		return list;
	}

	/**
	 * Needs an accessible no-argument constructor; any failure to create the instance is swallowed
	 * and null is returned.
	 */
	public static <T, V extends BaseBuilder<T>> V createInstance(Class<V> clazz) {
		V instance = null;
		try {
			instance = clazz.newInstance();
		} catch (Exception ignored) {}
		return instance;
	}

	public static Map<String, String> buildString(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		if (json != null) {
			for (Iterator<?> it = json.keys(); it.hasNext();) {
				String key = (String) it.next();
				// optString turns values that are not strings into their text, so the number 5
				// becomes the string 5.
				String value = json.optString(key);
				map.put(key, value);
			}
		}
		return map;
	}

	public static List<String> buildString(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		return list;
	}

	public static List<Integer> buildInteger(JSONArray array) {
		List<Integer> list = new ArrayList<Integer>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Elements that cannot be read as a number become 0.
				list.add(array.optInt(i));
			}
		}
		return list;
	}

}
