package com.obleno.tracking;

import java.util.TimerTask;

/**
 * Timer task that refreshes the tracker's location on each tick of the sonar tracking timer.
 */
class LocationTimerTask extends TimerTask {

    final SdkTracker tracker;

    LocationTimerTask(SdkTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        this.tracker.updateLocation();
    }

}
