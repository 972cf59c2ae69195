/*
 * Receives ad-break callbacks from the tracker's AdBreakManager and always updates the companion
 * ad manager first. Then, only if an app event listener is set, it posts a task to the main looper
 * so that listener runs on the UI thread. Started ads carry the ad object, while finished breaks
 * carry only the state flag.
 */
package com.obleno.tracking;

import android.os.Handler;
import android.os.Looper;

import com.sdk.settings.ad.CompanionAd;
import com.sdk.settings.ad.manager.AdBreakListener;

class EventForwarder implements AdBreakListener {

    final SdkTracker tracker;

    EventForwarder(SdkTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onAdStarted(CompanionAd event) {
        this.tracker.metrics.notifyAdStarted(event);
        if (this.tracker.adListener != null) {
            // A fresh Handler on the main looper makes the listener call run on the UI thread
            // whatever thread delivered the callback.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new EventDispatchTask(this, event));
        }
    }

    @Override
    public void onAdFinished(boolean adBreakState) {
        this.tracker.metrics.onAdBreakStateChanged(adBreakState);
        if (this.tracker.adListener != null) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new StateDispatchTask(this));
        }
    }
}
