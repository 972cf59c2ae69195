/*
 * CompanionAdManager posts this 500 ms after a contextual break ends; it starts the periodic
 * refresh timer.
 */
package com.sdk.settings.ad.manager;

class RefreshRunnable implements Runnable {
    final CompanionAdManager manager;

    RefreshRunnable(CompanionAdManager companionAdManager) {
        super();
        this.manager = companionAdManager;
    }

    @Override
    public void run() {
        manager.startRefreshTimer();
    }
}
