package com.garlelio.plug.internal.util;

import android.content.Context;
import android.util.Log;

/**
 * Static log helper over android.util.Log. Info and debug lines are written only while enabled;
 * warnings and errors always.
 */
public class Logger {

    /**
     * Volatile so a change made by init is seen by logging threads at once.
     */
    public static volatile boolean enabled = true;

    public static void init(Context context, boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Prefixes the message with its tag, e.g. ("sch", "x") gives "[sch] x".
     */
    public static String format(String tag, String msg) {
        return "[" + tag + "] " + msg;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.d(tag, msg, t);
        }
    }

    /**
     * Warnings and errors ignore enabled, so they still appear with logging off.
     */
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logThrowable(Throwable t) {
        // Fixed tag; the message is the throwable's toString, e.g. "java.io.IOException: x".
        Log.e("GarleLio", String.valueOf(t), t);
    }
}
