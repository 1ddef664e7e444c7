/*
 * Static wrappers over the default SharedPreferences of the given context, so every screen and the
 * tests share one store under keys such as setting_sound_type. Each getter returns the default
 * when the key is absent.
 */
package com.ixtadex.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class SharedPrefs {

    public static boolean getPreferenceBoolean(Context context, String key,
            boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, defValue);
    }

    public static String getPreferenceString(Context context, String key,
            String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, defValue);
    }

    /**
     * A key stored with another type makes the getter throw ClassCastException, so
     * setting_history_size must be saved as an int, as DetailFragmentTest does.
     */
    public static int getPreferenceInt(Context context, String key,
            int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(key, defValue);
    }

    public static void setPreference(Context context, String key, boolean value) {
        // commit writes synchronously and returns once the value is stored, so a read right after
        // sees it; it runs on whatever thread calls setPreference.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(key, value).commit();
    }

    public static void setPreference(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, value).commit();
    }
}
