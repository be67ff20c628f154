/*
 * Static helpers that store and read single values in private SharedPreferences files of the
 * application instance. Ints and booleans go to the baby file, extra booleans to the other file,
 * and booleans, strings and longs to the main app file; each file has its own key space, so a
 * value must be restored through the same method family that saved it. Every call looks the file
 * up by name again and writes with commit.
 */
package com.dravafen.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravafen.app.DravaFenApplication;

public class DravaFenControl {

    /**
     * Shared key names for callers; the stored key is the string value, so changing a value
     * orphans data already saved under the old one.
     */
    public static final String KEY_INIT_DATABASE = "KEY_INIT_DATABASE";
    public static final String KEY_LAST_REFRESH1 = "KEY_LAST_REFRESH1";
    /**
     * The stored key is "KEY_LAST_REFRESH12", which differs from the constant's own name.
     */
    public static final String KEY_LAST_REFRESH2 = "KEY_LAST_REFRESH12";
    public static final String KEY_APP_CHECK_UPGRADE = "appcheckupgrade";


    public static final String KEY_TEMPLATE_VERSION = "template_version";
    public static final String KEY_APP_VERSION = "appversion";



    /**
     * File names passed to getSharedPreferences; renaming any of them starts from an empty file.
     */
    private static final String PREFRENCE_APP = "senseuclipapp";
    private static final String PREFRENCE_BABY_APP = "senseuclipbabyapp";
    private static final String PREFRENCE_APP_OTHER = "prefrence_app_other";
    private static final String PREFRENCE_SHOE_APP = "senseushoeapp";
    /**
     * commit writes to disk synchronously on the calling thread, and its boolean success result is
     * ignored here.
     */
    public static void saveBabyInt(String key, int val) {
        SharedPreferences settings = DravaFenApplication.INSTANCE.getSharedPreferences(PREFRENCE_BABY_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    /**
     * Returns defVal when the key is absent; a value stored under the same key with another type
     * makes getInt throw ClassCastException.
     */
    public static int restoreBabyInt(String key, int defVal) {
        SharedPreferences settings = DravaFenApplication.INSTANCE.getSharedPreferences(PREFRENCE_BABY_APP, Context.MODE_PRIVATE);
        return settings.getInt(key, defVal);
    }

    public static void saveBabyBoolean(String key, boolean val) {
        SharedPreferences settings = DravaFenApplication.INSTANCE.getSharedPreferences(PREFRENCE_BABY_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static boolean restoreBabyBoolean(String key, boolean defVal) {
        SharedPreferences settings = DravaFenApplication.INSTANCE.getSharedPreferences(PREFRENCE_BABY_APP, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defVal);
    }
    /**
     * Uses the main app file, separate from the baby and other files, so the same key can hold
     * independent values in each.
     */
    public static void saveBoolean(String key, boolean val) {
        SharedPreferences settings = DravaFenApplication.INSTANCE.getSharedPreferences(PREFRENCE_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static boolean restoreBoolean(String key, boolean defVal) {
        SharedPreferences settings = DravaFenApplication.INSTANCE.getSharedPreferences(PREFRENCE_APP, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defVal);
    }

    public static void saveOtherBoolean(String key, boolean val) {
        SharedPreferences settings = DravaFenApplication.INSTANCE.getSharedPreferences(PREFRENCE_APP_OTHER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static boolean restoreOtherBoolean(String key, boolean defVal) {
        SharedPreferences settings = DravaFenApplication.INSTANCE.getSharedPreferences(PREFRENCE_APP_OTHER, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defVal);
    }

    public static void saveString(String key, String val) {
        SharedPreferences settings = DravaFenApplication.INSTANCE.getSharedPreferences(PREFRENCE_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public static String restoreString(String key, String defVal) {
        SharedPreferences settings = DravaFenApplication.INSTANCE.getSharedPreferences(PREFRENCE_APP, Context.MODE_PRIVATE);
        return settings.getString(key, defVal);
    }

    public static void saveLong(String key, long val) {
        SharedPreferences settings = DravaFenApplication.INSTANCE.getSharedPreferences(PREFRENCE_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    /**
     * The int default is widened to long, so defaults are limited to the int range.
     */
    public static long restoreLong(String key, int defVal) {
        SharedPreferences settings = DravaFenApplication.INSTANCE.getSharedPreferences(PREFRENCE_APP, Context.MODE_PRIVATE);
        return settings.getLong(key, defVal);
    }
}
