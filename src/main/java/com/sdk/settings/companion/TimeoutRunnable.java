/*
 * Runs CompanionView.timeoutMs after a page starts. If the client still reports loading, it marks
 * the load as timed out so a late finish stays hidden, reports an error with the URL, stops the
 * WebView and tries the fallback.
 */
package com.sdk.settings.companion;

import android.webkit.WebView;

class TimeoutRunnable implements Runnable {
    final CompanionWebClient client;
    final String url;
    final WebView webView;

    TimeoutRunnable(CompanionWebClient companionWebClient, String url, WebView webView) {
        this.client = companionWebClient;
        this.url = url;
        this.webView = webView;
    }

    @Override
    public void run() {
        // A page that finished in time has already set loading to false, so nothing happens.
        if (client.loading) {
            client.timedOut = true;
            client.view.handleError("The request timed out! timeout=" + CompanionView.timeoutMs + "ms. ", url);
            this.webView.stopLoading();
            client.view.reloadFallback();
        }
    }
}
