/*
 * Posted by startTracking at the full ad duration as the last of the five tracking tasks. It
 * reports the video-complete tracking event, removes its own entry from the shared scheduled task
 * list and notifies COMPLETED through the controller, which is also the tracker when startTracking
 * builds it.
 */
package com.obleno.ads.request;

import com.sdk.settings.AdEvent;
import com.sdk.settings.LogLevel;
import com.sdk.settings.PlaybackClock;
import com.obleno.ads.AdData;
import com.sdk.log.SdkLogger;

class AdVideoCompleteTask implements Runnable {

    final AdData adData;
    final PlaybackClock currentAd;


    final AdRequestController controller;
    final AdRequestController tracker;

    AdVideoCompleteTask(final AdRequestController aPlayer, final AdRequestController trackerFacade, final AdData _data,
            final PlaybackClock _ad) {
        controller = aPlayer;
        tracker = trackerFacade;
        adData = _data;

        currentAd = _ad;
    }

    @Override
    public void run() {
        SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoCSAPI", "Track Event! eventName = AdVideoComplete");
        tracker.trackEvent(adData, "AdVideoComplete");
        controller.removeScheduledTask(this);
        controller.notifyListener(currentAd, AdEvent.COMPLETED);
    }
}
