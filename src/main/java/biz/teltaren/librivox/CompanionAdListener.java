/*
 * Listens for companion ad events. On an error or an out-of-context event it sends the in-process
 * hide_companion_ad broadcast so that a registered receiver can hide the ad; start and load events
 * are ignored.
 */
package biz.teltaren.librivox;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sdk.settings.companion.CompanionListener;
import com.sdk.settings.companion.CompanionView;

/**
 * Handle occasions when the companion ad doesn't display properly
 */
class CompanionAdListener implements CompanionListener {
    final LibriVoxApplication app;
    CompanionAdListener(LibriVoxApplication app) {
        this.app = app;
    }

    /**
     * Nothing to do when the ad starts or loads, so any shown ad stays as it is.
     */
    @Override
    public void onCompanionStarted(CompanionView arg0) {

    }

    @Override
    public void onCompanionLoaded(CompanionView arg0) {

    }

    @Override
    public void onCompanionError(CompanionView arg0, String arg1, String arg2) {
        // hide companion ad
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("biz.teltaren.librivox.hide_companion_ad"));
    }

    @Override
    public void onCompanionOutOfContext(CompanionView arg0) {
        // hide companion ad
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("biz.teltaren.librivox.hide_companion_ad"));
    }
}
