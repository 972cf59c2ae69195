package com.obleno.tracking;

/**
 * Runnable that initTracking posts to the main looper so sonar tracking starts on the UI thread.
 */
class InitTask implements Runnable {

    final SdkTracker tracker;

    InitTask(SdkTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        this.tracker.startSonTracking();
    }

}
