/*
 * Posted by startTracking at half the ad duration, for example 10000 ms for a 20-second ad. It
 * reports the midpoint tracking event, removes its own entry from the shared scheduled task list
 * and then notifies MIDPOINT through the controller.
 */
package com.obleno.ads.request;

import com.sdk.settings.AdEvent;
import com.sdk.settings.LogLevel;
import com.sdk.settings.PlaybackClock;
import com.obleno.ads.AdData;
import com.sdk.log.SdkLogger;

class AdVideoMidpointTask implements Runnable {

    final AdData adData;
    final PlaybackClock currentAd;

    final AdRequestController controller;
    final AdRequestController tracker;

    AdVideoMidpointTask(final AdRequestController aPlayer, final AdRequestController trackerFacade, final AdData _data,
            final PlaybackClock _ad) {
        controller = aPlayer;
        tracker = trackerFacade;
        adData = _data;
        currentAd = _ad;
    }

    @Override
    public void run() {
        SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoCSAPI", "Track Event! eventName = AdVideoMidpoint");
        tracker.trackEvent(adData, "AdVideoMidpoint");
        controller.removeScheduledTask(this);
        controller.notifyListener(currentAd, AdEvent.MIDPOINT);
    }
}
