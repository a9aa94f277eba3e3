/*
 * Keeps key-value settings in one private preferences file that put, get and remove all share. put
 * picks the editor method from the value's runtime type, and get hands back whatever type was
 * stored.
 */
package com.app.demos.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具：值按其类型保存，读取时返回保存时的类型
 */
public class SPUtils {

	public static final String FILE_NAME = "share_data";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type, and null too, is stored as its String.valueOf text, so a Double 1.5
			// comes back from get as the String "1.5".
			editor.putString(key, String.valueOf(object));
		}
		editor.commit();
	}

	//没有保存过时返回默认值
	public static Object get(Context context, String key, Object defaultObject) {
		// getAll returns the stored object itself, so the caller's cast must match the type that
		// put used.
		Object value = sp(context).getAll().get(key);
		return value == null ? defaultObject : value;
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).commit();
	}
}
