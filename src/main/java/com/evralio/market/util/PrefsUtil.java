/*
 * Reads and writes preferences: long and string values go to a named private preferences file,
 * while booleans use the app's default preferences, so the same key name in the two kinds refers
 * to different storage.
 */
package com.evralio.market.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * SharedPreferences读写
 */
public class PrefsUtil {

    public static long getLong(Context context, String file, String key, long defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the value even before the write finishes.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static String getStringPref(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putStringPref(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
