/*
 * Wraps one lazily created Gson instance and folds empty results into null: toJson returns null
 * for null, an empty collection or an empty map, and both fromJson variants return null when
 * parsing throws.
 */
package meinv3.game.ddz.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

public class J {

	private static Gson gson;

	private static Gson gson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	public static String toJson(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Collection) {
			if (((Collection<?>) obj).isEmpty()) {
				return null;
			}
		}
		if (obj instanceof Map) {
			if (((Map<?, ?>) obj).isEmpty()) {
				return null;
			}
		}
		return gson().toJson(obj);
	}

	public static <T> T fromJson(String json, Class<T> calss) {
		T t = null;
		try {
			t = gson().fromJson(json, calss);
		} catch (Exception ex) {
		}
		return t;
	}

	/**
	 * This Type variant also turns an empty parsed collection or map into null, which the Class
	 * variant does not do.
	 */
	public static <T> T fromJson(String json, Type type) {
		T t = null;
		try {
			t = gson().fromJson(json, type);
		} catch (Exception ex) {
			return t;
		}
		if (t instanceof Collection) {
			if (((Collection<?>) t).isEmpty()) {
				t = null;
			}
		}
		if (t instanceof Map) {
			if (((Map<?, ?>) t).isEmpty()) {
				t = null;
			}
		}
		return t;
	}

}
