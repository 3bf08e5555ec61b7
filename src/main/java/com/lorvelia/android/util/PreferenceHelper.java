/*
 * Keeps one process-wide SharedPreferences handle, set by init, and writes single values through
 * it. Each setter opens its own editor and calls apply, so the value is visible to readers at once
 * while the disk write happens in the background.
 */
package com.lorvelia.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default shared preferences; init must run once with the application
 * context before AppPref is used.
 */
public class PreferenceHelper {
    /**
     * Null until init runs, so every setter called before init throws NullPointerException.
     */
    private static SharedPreferences sSharedPreferences;

    public static void init(Context context) {
        // Taking the application context keeps this static field from holding on to an activity.
        sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static SharedPreferences getSharedPreferences() {
        return sSharedPreferences;
    }

    public static void setBooleanPref(String key, boolean value) {
        sSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static void setIntPref(String key, int value) {
        sSharedPreferences.edit().putInt(key, value).apply();
    }

    public static void setLongPref(String key, long value) {
        sSharedPreferences.edit().putLong(key, value).apply();
    }

    public static void setStringPref(String key, String value) {
        sSharedPreferences.edit().putString(key, value).apply();
    }
}
