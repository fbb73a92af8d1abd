/*
 * Logging wrappers that use the class's simple name as the tag.
 */
package com.cydavio.library.utils;

import android.util.Log;

/**
 * 日志工具，以类名为TAG
 */
public class LogUtil {

    /**
     * Public and mutable; setting it to false silences debug and info but not error.
     */
    public static boolean DEBUG = true;

    public static void debug(Class<?> cls, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into "null" instead of throwing.
            Log.d(cls.getSimpleName(), String.valueOf(msg));
        }
    }

    public static void info(Class<?> cls, String msg) {
        if (DEBUG) {
            Log.i(cls.getSimpleName(), String.valueOf(msg));
        }
    }

    public static void error(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), String.valueOf(msg));
    }
}
