/*
 * Thin helpers over SharedPreferences: the getters pass straight through with the caller's
 * default, and saveAll stores a map of mixed values through one editor.
 */
package com.garlelio.plug.internal.util;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PrefsUtil {

    public static long getLong(SharedPreferences prefs, String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public static String getString(SharedPreferences prefs, String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static boolean getBoolean(SharedPreferences prefs, String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Writes Long, String and Boolean values in one edit; other types are skipped.
     */
    public static void saveAll(SharedPreferences prefs, HashMap<String, Object> values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            // Only a boxed Long matches here, so an int such as 5 is skipped unless it is passed
            // as 5L.
            if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            } else if (v instanceof String) {
                editor.putString(e.getKey(), (String) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            }
        }
        // apply() updates the in-memory values at once, writes to disk in the background and
        // returns no result.
        editor.apply();
    }
}
