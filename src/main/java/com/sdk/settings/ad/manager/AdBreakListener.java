/*
 * AdBreakManager sends these callbacks when a break starts with its ad and when the break ends.
 */
package com.sdk.settings.ad.manager;

import com.sdk.settings.ad.CompanionAd;

public interface AdBreakListener {
    void onAdFinished(boolean failed);

    void onAdStarted(CompanionAd companionAd);
}
