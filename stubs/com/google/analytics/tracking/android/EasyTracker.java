// Stand-in for the Google Analytics v3 SDK's EasyTracker (libGoogleAnalyticsServices): the app's
// one tracker, which sends nowhere (see Tracker).
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {

    private static final EasyTracker INSTANCE = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance(Context context) {
        return INSTANCE;
    }
}
