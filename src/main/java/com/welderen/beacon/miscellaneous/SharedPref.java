/*
 * Wraps one private SharedPreferences file with typed read and write overloads for strings,
 * booleans and ints. The static field stays null until init runs, so a read or write before it
 * throws a NullPointerException.
 */
package com.welderen.beacon.miscellaneous;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. init() must run first; the Application does it.
 */
public class SharedPref {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        // The file is named after the package, so every caller in the app shares the same store.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String read(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static boolean read(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static int read(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void write(String key, String value) {
        // apply changes the in-memory value at once and writes to disk in the background, so a
        // read straight after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public static void write(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void write(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
