/*
 * Posted by startTracking at one quarter of the ad duration, for example 5000 ms for a 20-second
 * ad. It reports the first-quartile tracking event, removes its own entry from the shared
 * scheduled task list and then notifies FIRST_QUARTILE through the controller.
 */
package com.obleno.ads.request;

import com.sdk.settings.AdEvent;
import com.sdk.settings.LogLevel;
import com.sdk.settings.PlaybackClock;
import com.obleno.ads.AdData;
import com.sdk.log.SdkLogger;

class AdVideoFirstQuartileTask implements Runnable {

    final AdData adData;
    final PlaybackClock currentAd;

    final AdRequestController controller;
    final AdRequestController tracker;

    AdVideoFirstQuartileTask(final AdRequestController aPlayer, final AdRequestController trackerFacade, final AdData _data,
            final PlaybackClock _ad) {
        controller = aPlayer;
        tracker = trackerFacade;
        adData = _data;
        currentAd = _ad;
    }

    @Override
    public void run() {
        SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoCSAPI", "Track Event! eventName = AdVideoFirstQuartile");
        tracker.trackEvent(adData, "AdVideoFirstQuartile");
        controller.removeScheduledTask(this);
        controller.notifyListener(currentAd, AdEvent.FIRST_QUARTILE);
    }
}
