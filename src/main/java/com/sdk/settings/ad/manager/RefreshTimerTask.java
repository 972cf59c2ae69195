/*
 * Timer task for the contextual refresh; each run, on the Timer thread, reloads the zone URL in
 * all registered views.
 */
package com.sdk.settings.ad.manager;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {

    final CompanionAdManager manager;

    RefreshTimerTask(CompanionAdManager companionAdManager) {
        super();
        this.manager = companionAdManager;
    }

    @Override
    public void run() {
        manager.refreshAll();
    }
}
