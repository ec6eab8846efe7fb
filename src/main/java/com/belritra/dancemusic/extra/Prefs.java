/*
 * Reads and writes single string, int and boolean entries in one private preferences file, and can
 * also remove one key or all keys. Each method first opens the file through openPrefs into the
 * shared static field and then reads or edits it. The getters and typed setters set that field
 * back to null afterwards. Writes use apply, so they take effect in memory at once and reach disk
 * later.
 */
package com.belritra.dancemusic.extra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over the "BelriTra" preferences file; each call reopens it, so the cached
 * field holds no state between calls.
 */
public class Prefs {
    public static final String MyPREFERENCES = "BelriTra";
    private static SharedPreferences sharedPreference;


    private static void openPrefs(Context context) {
        // Every public method calls this first, because most methods leave the field null when
        // they finish.
        sharedPreference = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    public static void clearall(Context context) {
        openPrefs(context);
        SharedPreferences.Editor edit = sharedPreference.edit();
        edit.clear();
        edit.apply();
    }


    public static void clearSpecific(Context context, String key) {
        openPrefs(context);
        SharedPreferences.Editor edit = sharedPreference.edit();
        edit.remove(key);
        edit.apply();
    }

    public static void setValue(Context context, String key, String value) {
        openPrefs(context);
        SharedPreferences.Editor edit = sharedPreference.edit();
        edit.putString(key, value);
        edit.apply();
        sharedPreference = null;
    }

    public static void setIntValue(Context context, String key, int value) {
        openPrefs(context);
        SharedPreferences.Editor edit = sharedPreference.edit();
        edit.putInt(key, value);
        edit.apply();
        sharedPreference = null;
    }

    /**
     * Same lookup as getIntValue: it returns the int stored under key, or value when the key is
     * absent.
     */
    public static int gettheme(Context context, String key, int value) {
        openPrefs(context);
        int inname = sharedPreference.getInt(key, value);
        sharedPreference = null;
        return inname;
    }

    public static String getValue(Context context, String key, String value) {
        openPrefs(context);
        String inname = sharedPreference.getString(key, value);
        sharedPreference = null;
        return inname;
    }

    public static int getIntValue(Context context, String key, int value) {
        openPrefs(context);
        int inname = sharedPreference.getInt(key, value);
        sharedPreference = null;
        return inname;
    }

    public static void setValueBoolen(Context context, String key, Boolean value) {
        openPrefs(context);
        SharedPreferences.Editor edit = sharedPreference.edit();
        edit.putBoolean(key, value);
        edit.apply();
        sharedPreference = null;
    }

    public static Boolean getValueBoolen(Context context, String key, Boolean value) {
        openPrefs(context);
        // The default is unboxed for getBoolean, so a null value throws NullPointerException.
        Boolean inname = sharedPreference.getBoolean(key, value);
        sharedPreference = null;
        return inname;
    }
}
