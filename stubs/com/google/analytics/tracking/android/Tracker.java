// Stand-in for the Google Analytics v3 SDK's Tracker (libGoogleAnalyticsServices). There is no
// analytics service here: hits are taken and sent nowhere.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> hit) {
    }
}
