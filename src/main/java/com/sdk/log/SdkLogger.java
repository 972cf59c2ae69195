/*
 * Filters SDK logging by level against a fixed set that holds only DEVELOPER_ERRORS, so other
 * levels print nothing. Enabled messages go to the Android log, and developer errors also print a
 * stack trace; log always uses priority 3, which is Log.DEBUG.
 */
package com.sdk.log;

import android.util.Log;

import com.sdk.settings.LogLevel;

import java.util.Arrays;
import java.util.HashSet;

public class SdkLogger {
    private static final HashSet enabledLevels = new HashSet(Arrays.asList(new LogLevel[]{LogLevel.DEVELOPER_ERRORS}));

    public static void println(LogLevel logLevel, int level, String tag, String message) {
        boolean enabled = isEnabled(logLevel);
        if (enabled) {
            // The prefix is added only when it is missing, so "Net" becomes "AcmeKit.Net" and
            // "AcmeKit.Net" stays as it is.
            Log.println(level, tag.startsWith("AcmeKit.") ? tag : "AcmeKit." + tag, message);

            if (logLevel == LogLevel.DEVELOPER_ERRORS) {
                (new Exception()).printStackTrace();
            }

        }
    }

    public static void log(LogLevel logLevel, String tag, String message) {
        println(logLevel, 3, tag, message);
    }

    public static boolean isEnabled(LogLevel logLevel) {
        synchronized (enabledLevels) {
            return enabledLevels.contains(logLevel);
        }
    }
}
