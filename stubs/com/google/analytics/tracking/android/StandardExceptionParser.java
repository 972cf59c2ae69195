// Stand-in for the Google Analytics v3 SDK's StandardExceptionParser (libGoogleAnalyticsServices):
// describes an exception in one line for an exception hit: its root cause and the thread.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause + " in thread " + threadName;
    }
}
