/*
 * Both methods use the private share_data file and pick the typed Editor call or getter by the
 * runtime type of the value or default.
 */
package com.example.mylib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Saves and reads values in one preferences file, by the type of the value or default. */
public class SharedPreferencesUtil {
	private static final String FILE_NAME = "share_data";

	public static void saveData(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Anything that is not an Integer, Boolean, Float or Long is cast to String. A String
			// or null is stored as a string, and any other type, such as a Double, throws
			// ClassCastException.
			editor.putString(key, (String) value);
		}
		// commit writes before returning; its success flag is ignored.
		editor.commit();
	}

	public static Object getData(Context context, String key, Object defValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The default's type must match the type stored under the key: getData(ctx, "token", "n")
		// reads a string, and an Integer default for a stored string throws ClassCastException.
		if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		}
		return sp.getString(key, (String) defValue);
	}
}
