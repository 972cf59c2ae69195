/*
 * Watches the companion WebView's page loads, shows the WebView once a page finishes within the
 * timeout, and passes start, finish and error events to the CompanionView. Each page start posts a
 * TimeoutRunnable to run after CompanionView.timeoutMs. If the page is still loading then, the
 * load is stopped, reported as an error, and the fallback is tried. Link targets that start with
 * http open in the external browser instead of the WebView.
 */
package com.sdk.settings.companion;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sdk.log.SdkLogger;
import com.sdk.settings.LogLevel;

class CompanionWebClient extends WebViewClient {

    boolean loading = true;
    boolean timedOut = false;
    final CompanionView view;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    CompanionWebClient(CompanionView companionView) {
        super();
        this.view = companionView;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        this.loading = false;
        // A page that finishes after its timeout fired stays hidden and unreported, because the
        // error path has already run.
        if (!this.timedOut) {
            this.view.webView.setVisibility(View.VISIBLE);
            this.view.webView.bringToFront();
            this.view.handlePageFinished(webView);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        this.loading = true;
        this.timedOut = false;
        // Every page start schedules its own timeout and cancels earlier ones; it only acts
        // while loading is still true.
        this.timeoutHandler.removeCallbacksAndMessages(null);
        if (!this.timeoutHandler.postDelayed(new TimeoutRunnable(this, url, webView), (long) CompanionView.timeoutMs)) {
            SdkLogger.log(LogLevel.ERRORS, "OblenoCompanionView", "Error creating the timeout!!!");
        }
        this.view.handlePageStarted(webView);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String description, String failingUrl) {
        // The error is reported before the fallback loads, so handleError still sees the stored
        // fallback when it decides whether the listener is told.
        this.view.handleError(description, failingUrl);
        this.view.reloadFallback();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Any URL starting with http, including https, is handed to the browser. Returning true
        // keeps it out of the WebView; other schemes load in place.
        if (url.startsWith("http") || url.startsWith("https")) {
            this.view.openInBrowser(url);
            return true;
        }
        return false;
    }

}
