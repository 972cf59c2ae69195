package com.sdk.log;

import android.util.Log;

/**
 * Debug log of the ad code, written to android.util.Log under one tag.
 */
public class Logger {
    private static final String TAG = "AcmeKit";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void verbose(Object message) {
        Log.v(TAG, String.valueOf(message));
    }

    /**
     * Logs the class and method that called it.
     */
    public static void trace() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.v(TAG, caller.getClassName() + "." + caller.getMethodName());
    }
}
