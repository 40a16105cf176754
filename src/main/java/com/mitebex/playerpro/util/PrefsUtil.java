/*
 * Reads and writes values in the app's private preferences file "default" through
 * AppContext.context, and every method here shares that file.
 */
package com.mitebex.playerpro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mitebex.playerpro.app.AppContext;

public class PrefsUtil {

    /**
     * get string by key
     * @param key name of the string
     * @return "" if key is not set
     */
    public static String getString2(String key) {
        try {
            // A NullPointerException, for example when AppContext.context is null, is logged and
            // treated as an unset key.
            return getPrefs().getString(key, "");
        } catch (NullPointerException e) {
            Logger.printException(e, "");
            return "";
        }
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        String s = getString2(key);
        // A stored empty string counts as unset, so the default is returned.
        if (TextUtils.isEmpty(s)) {
            return defaultValue;
        } else {
            return s;
        }

    }

    public static void putString2(String key, String val) {
        try {
            // apply updates the in-memory values at once and writes them to disk in the
            // background.
            getPrefs().edit().putString(key, val).apply();
        } catch (NullPointerException e) {
            Logger.printException(e, "");
        }
    }

    static void clear2() {
        // Package-private; it removes every key in the file, not just strings.
        getPrefs().edit().clear().apply();
    }

    public static int getInt2(String key, int defaultV) {
        return getPrefs().getInt(key, defaultV);
    }

    public static void putInt2(String key, int val) {
        getPrefs().edit().putInt(key, val).apply();
    }

    private static SharedPreferences getPrefs() {
        return AppContext.context.getSharedPreferences("default", Context.MODE_PRIVATE);
    }
}
