/*
 * Saves objects as Gson JSON in one private preferences file and reads them back into a given
 * class. Each entry's key is a prefix followed by the fully qualified class name: the current
 * account's uid, a caller-supplied key, or no prefix for saveObject, restoreObject and
 * clearObject. Restoring must pass the exact class the object had at runtime when saved, since
 * saving builds the key from pObj.getClass().
 */
package com.dravafen.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.Account;
import com.dravafen.app.server.RequestManager;

public class DravaFenPreferences {

    private static final String KEY_OBJECT = "KEYOBJECT";

    /**
     * The prefix is the logged-in account's uid, so uid "42" with a com.x.Foo object gives key
     * "42com.x.Foo"; with no account the prefix falls back to "test" and an error is logged.
     */
    public static void saveObjectWithUser(Object pObj) {
        Account info_account = RequestManager.getInstance().getmAccountReq().getAccount();

        String COMMON_USERNAME = "test";
        String username = COMMON_USERNAME;
        if (info_account != null) {
            username = info_account.getUid();
        } else {
            VolleyLog.e("username=" + COMMON_USERNAME);
        }

        Gson mGson = new Gson();
        SharedPreferences mPref = DravaFenApplication.INSTANCE.getSharedPreferences(KEY_OBJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();

        editor.putString(username + pObj.getClass().getName(), mGson.toJson(pObj));
        editor.commit();
    }

    /**
     * Finds the entry only if the same account is resolved as at save time; with no account it
     * reads the "test"-prefixed entry, without logging.
     */
    public static Object restoreObjectWithUser(Class<?> clazz) {

        Account info_account = RequestManager.getInstance().getmAccountReq().getAccount();

        String COMMON_USERNAME = "test";
        String username = COMMON_USERNAME;
        if (info_account != null) {
            username = info_account.getUid();
        }

        SharedPreferences mPref = DravaFenApplication.INSTANCE.getSharedPreferences(KEY_OBJECT, Context.MODE_PRIVATE);
        String savePro = mPref.getString(username + clazz.getName(), null);
        if (savePro != null) {
            Gson gson = new Gson();
            return gson.fromJson(savePro, clazz);
        } else {
            return null;
        }
    }

    /**
     * The prefix here is the caller's key rather than an account uid.
     */
    public static void saveObjectWithUser(String key, Object pObj) {

        Gson mGson = new Gson();
        SharedPreferences mPref = DravaFenApplication.INSTANCE.getSharedPreferences(KEY_OBJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();

        editor.putString(key + pObj.getClass().getName(), mGson.toJson(pObj));
        editor.commit();
    }

    public static Object restoreObjectWithUser(String key, Class<?> clazz) {

        SharedPreferences mPref = DravaFenApplication.INSTANCE.getSharedPreferences(KEY_OBJECT, Context.MODE_PRIVATE);
        String savePro = mPref.getString(key + clazz.getName(), null);
        if (savePro != null) {
            Gson gson = new Gson();
            return gson.fromJson(savePro, clazz);
        } else {
            return null;
        }
    }

    public static void saveObject(Object pObj) {

        Gson mGson = new Gson();
        SharedPreferences mPref = DravaFenApplication.INSTANCE.getSharedPreferences(KEY_OBJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();

        editor.putString(pObj.getClass().getName(), mGson.toJson(pObj));
        editor.commit();
    }

    /**
     * Putting a null string removes the key in SharedPreferences; only the unprefixed entry
     * written by saveObject is cleared, not prefixed ones.
     */
    public static void clearObject(Class<?> clazz) {
        SharedPreferences mPref = DravaFenApplication.INSTANCE.getSharedPreferences(KEY_OBJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(clazz.getName(), null);
        editor.commit();
    }

    /**
     * Returns null when nothing is stored; callers must cast the result.
     */
    public static Object restoreObject(Class<?> clazz) {

        SharedPreferences mPref = DravaFenApplication.INSTANCE.getSharedPreferences(KEY_OBJECT, Context.MODE_PRIVATE);
        String savePro = mPref.getString(clazz.getName(), null);
        if (savePro != null) {
            Gson gson = new Gson();
            return gson.fromJson(savePro, clazz);
        } else {
            return null;
        }
    }
}
