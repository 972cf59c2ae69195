package com.obleno.tracking;

/**
 * Runnable that stores the device listener id and the location-off flag into the tracker's shared
 * state. obtainListenerId2 runs it on an executor when called from the main thread.
 */
class ListenerIdTask implements Runnable  {

    final SdkTracker tracker;

    ListenerIdTask(SdkTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        this.tracker.state.listenerId.set(DeviceInfo.getListenerId(this.tracker.context));
        this.tracker.state.locationDisabled = !DeviceInfo.isLocationEnabled(this.tracker.context);
    }
}
