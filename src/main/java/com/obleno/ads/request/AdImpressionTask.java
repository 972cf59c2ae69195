/*
 * Runs first among an ad's tracking tasks, posted by startTracking with zero delay. It reports the
 * impression and video-start tracking events for the ad's data, drops its own entry from the
 * shared scheduled task list, then notifies IMPRESSION followed by STARTED. When startTracking
 * builds it, controller and tracker are the same instance.
 */
package com.obleno.ads.request;

import com.sdk.settings.AdEvent;
import com.sdk.settings.LogLevel;
import com.sdk.settings.PlaybackClock;
import com.obleno.ads.AdData;
import com.sdk.log.SdkLogger;

class AdImpressionTask implements Runnable {

    final AdData adData;
    final PlaybackClock currentAd;


    final AdRequestController controller;

    final AdRequestController tracker;

    AdImpressionTask(final AdRequestController aPlayer, final AdRequestController trackerFacade, final AdData _data, final PlaybackClock _ad) {
        controller = aPlayer;
        tracker = trackerFacade;
        adData = _data;
        currentAd = _ad;
    }

    @Override
    public void run() {
        SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoCSAPI", "Track Event! eventName = AdImpression");
        tracker.trackEvent(adData, "AdImpression");
        SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoCSAPI", "Track Event! eventName = AdVideoStart");
        tracker.trackEvent(adData, "AdVideoStart");
        controller.removeScheduledTask(this);
        controller.notifyListener(currentAd, AdEvent.IMPRESSION);
        controller.notifyListener(currentAd, AdEvent.STARTED);
    }
}
