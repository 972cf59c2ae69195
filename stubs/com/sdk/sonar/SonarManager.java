package com.sdk.sonar;

import android.content.Context;

import com.sdk.settings.ad.manager.AdBreakManager;

/**
 * Plain stand-in for the ad server's "sonar" ad-break prediction, which this tree does not hold:
 * it adds nothing to ad requests and sends nothing. The SDK settings leave sonar off unless the
 * server turns it on.
 */
public class SonarManager {
    private static final SonarManager instance = new SonarManager();

    public static SonarManager getInstance() {
        return instance;
    }

    public void start(Context context, AdBreakManager adBreakManager, SonarSettings settings) {
    }

    /**
     * Returns null: there are no sonar parameters to add to the URL.
     */
    public String decorate(String url) {
        return null;
    }

    public void report(String url) {
    }
}
