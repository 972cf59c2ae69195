/*
 * Main-thread runnable that hands one started companion ad to the tracker's event listener,
 * wrapping itself in an EventCallback.
 */
package com.obleno.tracking;

import com.sdk.settings.ad.CompanionAd;

class EventDispatchTask implements Runnable  {

    final CompanionAd event;
    final EventForwarder bridge;

    EventDispatchTask(EventForwarder bridge, CompanionAd event) {
        this.bridge = bridge;
        this.event = event;
    }

    @Override
    public void run() {
        // Relies on adListener being non-null, as EventForwarder checked before posting this task.
        this.bridge.tracker.adListener.onEvent(new EventCallback(this));
    }
}
