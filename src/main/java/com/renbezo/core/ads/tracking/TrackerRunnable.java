/*
 * Carries one tracker and event onto an executor thread and reads the manager's current data only
 * when run() executes.
 */
package com.renbezo.core.ads.tracking;

class TrackerRunnable implements Runnable {

    final Tracker tracker;
    final TrackingManager manager;
    final TrackingEvent event;

    TrackerRunnable(TrackingManager manager, Tracker tracker, TrackingEvent event) {

        this.manager = manager;
        this.tracker = tracker;
        this.event = event;
    }

    @Override
    public void run() {
        tracker.send(event, manager.data);
    }
}
