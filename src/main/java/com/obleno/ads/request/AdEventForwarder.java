/*
 * Carries one playback event, the clock of the ad it concerns and the controller that raised it to
 * the dispatcher that notifyListener hands it to.
 */
package com.obleno.ads.request;

import com.sdk.settings.AdEvent;
import com.sdk.settings.AdEventListener;
import com.sdk.settings.PlaybackClock;

class AdEventForwarder implements AdEventListener {

    final AdEvent event;
    final PlaybackClock currentAd;
    final AdRequestController controller;

    AdEventForwarder(final AdRequestController controller, final AdEvent event, final PlaybackClock currentAd) {
        this.controller = controller;
        this.event = event;
        this.currentAd = currentAd;
    }

}
