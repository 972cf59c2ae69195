/*
 * CompanionView.loadCompanion posts this for a null URL so that handleOutOfContext runs on the
 * main looper.
 */
package com.sdk.settings.companion;

class OutOfContextRunnable implements Runnable {
    final CompanionView view;

    OutOfContextRunnable(CompanionView companionView) {
        super();
        this.view = companionView;
    }

    @Override
    public void run() {
        this.view.handleOutOfContext();
    }
}
