/*
 * Writes to the Android log under one tag, only while enabled is true. When includeLocation is
 * set, the caller's class, method and line number are appended to the tag. Messages are
 * printf-style format strings.
 */
package com.mitebex.playerpro.util;

import android.util.Log;

public class Logger {

    public static boolean enabled = false;

    public static boolean includeLocation = false;

    public static String tag = "QHDPlayer";

    private static String getCallerTag() {
        StackTraceElement[] traces = new Throwable().getStackTrace();

        String rt = tag;

        // Stack index 0 is getCallerTag and index 1 is the logging method, so index 2 is its
        // caller; calls that go through printException therefore report printException itself.
        if (includeLocation && traces.length > 2) {
            String className = traces[2].getClassName();
            String methodName = traces[2].getMethodName();
            int lineNumber = traces[2].getLineNumber();
            rt = rt + ":" + className + ":" + methodName + ":" + lineNumber;
        }
        return rt;
    }

    public static void debug(String fmt, Object...args) {
        if (enabled) {
            try {
                Log.d(getCallerTag(), String.format(fmt, args));
            } catch (Exception e) {
                // If formatting fails, for example on "50%" with no arguments, the raw format
                // string is logged instead.
                Log.d(getCallerTag(), fmt);
            }
        }
    }

    public static void error(String fmt, Object...args) {
        if (enabled) {
            try {
                Log.e(getCallerTag(), String.format(fmt, args));
            } catch (Exception e) {
                Log.e(getCallerTag(), fmt);
            }
        }
    }

    public static void info(String fmt, Object...args) {
        if (enabled) {
            try {
                Log.i(getCallerTag(), String.format(fmt, args));
            } catch (Exception e) {
                Log.i(getCallerTag(), fmt);
            }
        }
    }

    public static void printException(Throwable t, String msg) {
        if (enabled) {
            t.printStackTrace();
            Logger.error(msg);
        }
    }
}
