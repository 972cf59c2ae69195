/*
 * Settings-fetch callback that continues tracker initialization on success and on error alike. On
 * error, initTracking runs with whatever settings configManager already holds.
 */
package com.obleno.tracking;

import com.sdk.settings.SettingsCallback;

class InitCallback implements SettingsCallback {

    final SdkTracker tracker;

    InitCallback(SdkTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onSuccess() {
        this.tracker.initTracking();
    }

    @Override
    public void onError(Exception ex) {
        this.tracker.initTracking();
    }

}
