/*
 * Reads and writes one private SharedPreferences file, named by FILE_NAME and opened through the
 * application singleton's context on every call. put chooses the typed setter from the value's
 * runtime type, and get chooses the typed getter from the default value's type, so a key must be
 * read back with a default of the type it was written with. Every write goes through
 * SharedPreferencesCompat, which calls apply through reflection and falls back to commit.
 * isFirstLoad and setIsRead build a one-time flag on top of get and put.
 */
package com.dravafen.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravafen.app.DravaFenApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtil {

	public static final String FILE_NAME = "share_data";

	public static void put(String key, Object object) {

		SharedPreferences sp = DravaFenApplication.INSTANCE
				.getApplicationContext().getSharedPreferences(FILE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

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
			// Other types are stored as their toString text, so they come back only as String; a
			// null object throws here.
			editor.putString(key, object.toString());
		}

		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * A null default, or a type not listed, returns null without reading. A default whose type
	 * differs from the stored value's type makes the SharedPreferences getter throw
	 * ClassCastException.
	 */
	public static Object get(String key, Object defaultObject) {

		SharedPreferences sp = DravaFenApplication.INSTANCE
				.getApplicationContext().getSharedPreferences(FILE_NAME,
						Context.MODE_PRIVATE);

		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else {
			return null;
		}
	}

	public static void remove(String key) {

		SharedPreferences sp = DravaFenApplication.INSTANCE
				.getApplicationContext().getSharedPreferences(FILE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);

		SharedPreferencesCompat.apply(editor);
	}

	public static void clear() {

		SharedPreferences sp = DravaFenApplication.INSTANCE
				.getApplicationContext().getSharedPreferences(FILE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();

		SharedPreferencesCompat.apply(editor);
	}

	public static boolean contains(String key) {

		SharedPreferences sp = DravaFenApplication.INSTANCE
				.getApplicationContext().getSharedPreferences(FILE_NAME,
						Context.MODE_PRIVATE);

		return sp.contains(key);
	}

	public static Map<String, ?> getAll() {

		SharedPreferences sp = DravaFenApplication.INSTANCE
				.getApplicationContext().getSharedPreferences(FILE_NAME,
						Context.MODE_PRIVATE);

		return sp.getAll();
	}

	private static class SharedPreferencesCompat {

		/**
		 * Looked up once when the class is first used; it stays null if Editor has no public apply
		 * method.
		 */
		private static final Method sApplyMethod = findApplyMethod();

		private static Method findApplyMethod() {

			try {
				Class clz = SharedPreferences.Editor.class;
				return clz.getMethod("apply");
			} catch (NoSuchMethodException e) {

			}

			return null;
		}

		// uses apply() when available, otherwise falls back to commit()
		public static void apply(SharedPreferences.Editor editor) {

			try {
				if (sApplyMethod != null) {
					sApplyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}

			// Reached when the apply method is absent or the reflective call throws; commit writes
			// synchronously on the calling thread.
			editor.commit();
		}
	}

	public static boolean isFirstLoad() {
		boolean isFirst = false;
		// The empty-string default makes get return a String, so toString cannot meet null; a
		// missing key or a stored "" both count as first load.
		String isRead = get("isFristLoadDialog", "").toString();
		if (TextUtils.isEmpty(isRead)) {
			isFirst = true;
		}
		return isFirst;
	}

	public static void setIsRead() {
		// Any non-empty value would do, since isFirstLoad only checks for emptiness.
		put("isFristLoadDialog", "true");
	}

}
