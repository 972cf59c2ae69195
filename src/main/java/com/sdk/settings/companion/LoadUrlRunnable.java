/*
 * CompanionView.loadCompanion posts this to load the given URL into its WebView on the main looper
 * thread.
 */
package com.sdk.settings.companion;

class LoadUrlRunnable implements Runnable {

    final String bannerUrl;
    final CompanionView view;

    LoadUrlRunnable(CompanionView companionView, String bannerUrl) {
        this.view = companionView;
        this.bannerUrl = bannerUrl;
    }

    @Override
    public void run() {
        this.view.webView.loadUrl(bannerUrl);
    }
}
