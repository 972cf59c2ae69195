/*
 * Shows companion ad pages in a WebView that it creates and keeps hidden until a page finishes.
 * loadCompanion stores a fallback URL and posts the load to the main looper; for a null URL it
 * posts the out-of-context handling instead. CompanionWebClient reports page start, finish and
 * errors through the package-private handle methods, which pass them to the CompanionListener
 * while the view is loading or out of context. reloadFallback then retries with the stored
 * fallback URL.
 */
package com.sdk.settings.companion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sdk.log.SdkLogger;
import com.sdk.settings.AdSdk;
import com.sdk.settings.AdView;
import com.sdk.settings.LogLevel;

public class CompanionView extends AdView {

    /**
     * Shared by every instance; each page start schedules its timeout with the value in force at
     * that moment.
     */
    public static int timeoutMs = 1200;

    private Context context;
    /**
     * setInactive(true) clears this. While false, non-null loads are ignored and
     * CompanionAdManager skips the view in notifyViews.
     */
    private boolean enabled = true;
    private String fallbackUrl;
    /**
     * CompanionAdManager sets this to the opposite of contextual. While true, listener callbacks
     * fire even after loading has ended.
     */
    public boolean outOfContext;

    /**
     * True from construction and from each accepted load until a page finishes; together with
     * outOfContext it decides whether the listener is called.
     */
    private boolean loading;
    private CompanionListener listener;

    /**
     * registerView sets this to the view itself; listener callbacks receive it.
     */
    private CompanionView view;

    WebView webView;

    public CompanionView(Context context) {
        this(context, null);
        this.context = context;
    }

    public CompanionView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        this.context = context;
    }

    public CompanionView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        registerView(context, attributeSet);
        this.context = context;
    }

    void handlePageStarted(WebView webView) {
        SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoCompanionView", "onPageStarted with url = " + webView.getUrl());
        // Returns unless the view is loading or out of context and a listener is set.
        if (!(this.loading || this.outOfContext) || this.listener == null) {
            return;
        }
        this.listener.onCompanionStarted(this.view);
    }

    /**
     * Opens the URL in a browser; a device without one ignores it.
     */
    void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ACTIVITY_TYPE", "BROWSER");
        try {
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Loads the stored fallback with no fallback of its own, so a second failure has nothing left
     * to try. The log line is written even when no fallback exists.
     */
    final void reloadFallback() {
        if (this.fallbackUrl != null) {
            loadCompanion(this.fallbackUrl, null);
        }
        SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoCompanionView", "reloading Companion View with the fallback URL");
    }

    final void handlePageFinished(WebView webView) {
        SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoCompanionView", "onPageFinished with url = " + webView.getUrl());
        if ((this.loading || this.outOfContext) && this.listener != null) {
            this.listener.onCompanionLoaded(this.view);
        }
        // loading is cleared after the listener runs, so later page finishes notify only an
        // out-of-context view.
        this.loading = false;
    }

    final void handleError(String error, String failingUrl) {
        SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoCompanionView", "onReceivedError error =" + error + "failingUrl = " + failingUrl);
        // loading becomes true only when no fallback is stored. So while a fallback is pending,
        // only an out-of-context view's listener hears of the error, and the fallback load that
        // follows sets loading again.
        boolean z = this.fallbackUrl == null;
        this.loading = z;
        if ((this.loading || this.outOfContext) && this.listener != null) {
            this.listener.onCompanionError(this.view, error, failingUrl);
        }
    }

    final void handleOutOfContext() {
        SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoCompanionView", "outOfContext view = " + this.view.toString());
        if (this.outOfContext && this.listener != null) {
            this.listener.onCompanionOutOfContext(this.view);
        }
        // loading takes the value of outOfContext, so a contextual view stops reporting page
        // events until its next load.
        this.loading = this.outOfContext;
    }

    @Override
    protected void registerView(Context context, AttributeSet attributeSet) {
        // Skipped in the layout editor. The WebView fills the view and stays invisible until
        // CompanionWebClient shows it after a page finishes before its timeout.
        if (!isInEditMode()) {
            this.loading = true;
            this.webView = new WebView(getContext());
            this.webView.setInitialScale(1);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.getSettings().setUseWideViewPort(true);
            this.view = this;
            this.webView.setWebViewClient(new CompanionWebClient(this));
            this.webView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            addView(this.webView, -1);
            this.webView.setVisibility(View.INVISIBLE);
            super.registerView(context, attributeSet);
        }
    }

    /**
     * A null url is never loaded: the view runs handleOutOfContext on the main looper, even when
     * inactive. An inactive view ignores a non-null url and keeps its old fallback. When
     * AdSdk.startSonTracking() returns false, the fallback is stored but nothing loads.
     */
    public void loadCompanion(String url, String fallbackUrl) {
        if (url == null) {
            new Handler(Looper.getMainLooper()).post(new OutOfContextRunnable(this));
        } else if (this.enabled) {
            this.fallbackUrl = fallbackUrl;
            if (!AdSdk.startSonTracking()) {
                SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoCompanionView", "companion view request is ignored because the app is in background");
            } else {
                this.loading = true;
                new Handler(Looper.getMainLooper()).post(new LoadUrlRunnable(this, url));
            }
        }
    }

    public boolean isActive() {
        return this.enabled;
    }

    public CompanionListener getCompanionListener() {
        return this.listener;
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
    }

    public void setCompanionListener(CompanionListener companionListener) {
        this.listener = companionListener;
    }

    /**
     * The argument is inverted: setInactive(true) disables the view.
     */
    public void setInactive(boolean z) {
        this.enabled = !z;
    }


}
