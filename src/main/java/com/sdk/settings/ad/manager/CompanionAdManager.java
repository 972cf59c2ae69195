/*
 * Keeps weakly referenced companion views and loads ad pages into them from a delivery URL built
 * on the SDK endpoint. When an ad starts, notifyAdStarted stops any contextual refresh and has
 * each active view load an ad URL, or the plain zone URL when no ad URL can be built. In
 * contextual mode, the end of a break posts RefreshRunnable after 500 ms; it starts a Timer whose
 * RefreshTimerTask reloads the zone URL in every view, first at once and then every
 * refreshIntervalMs. Outside contextual mode, a break state change only tells each view's listener
 * that the view is out of context.
 */
package com.sdk.settings.ad.manager;

import android.os.Handler;

import com.sdk.log.SdkLogger;
import com.sdk.settings.AdSdk;
import com.sdk.settings.LogLevel;
import com.sdk.settings.ad.CompanionAd;
import com.sdk.settings.companion.CompanionSettings;
import com.sdk.settings.companion.CompanionView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;

public class CompanionAdManager {
    private Timer refreshTimer;
    /**
     * Holds WeakReference entries so registered views can still be garbage collected;
     * removeClearedViews prunes the dead entries before each pass.
     */
    private ArrayList views = new ArrayList();
    private CompanionSettings settings = new CompanionSettings();

    /**
     * Read only when a timer is scheduled, so a change applies to timers started afterwards.
     */
    private int refreshIntervalMs = 30000;

    /**
     * A Handler built with no looper runs its tasks on the thread that created the manager; it
     * runs the delayed refresh start.
     */
    private Handler handler = new Handler();

    private Runnable refreshTask = new RefreshRunnable(this);

    /**
     * Returns null when no endpoint is set or adData is empty. The listener id parameter is added
     * only when AdSdk.updateLocation() is non-empty. For example, zoneId 7 and adData x give the
     * base URL, then ?zoneId=7&context=x&cb= and a number.
     */
    private String buildAdUrl(String adData, String zoneId) {
        String cb = null;
        if (getBaseUrl() != null) {
            String builder = getBaseUrl() + "?";
            if (adData == null || adData.length() <= 0) {
                return cb;
            }
            if (AdSdk.updateLocation() == null || AdSdk.updateLocation().length() <= 0) {
                cb = builder;
            } else {
                cb = builder + "aw_0_awz.listenerid=" + AdSdk.updateLocation() + "&";
            }
            // With an empty zoneId the result is the base URL with a trailing question mark and
            // the optional listener id, not null.
            if(zoneId != null && zoneId.length() > 0) {
                cb = cb + "zoneId=" + zoneId + "&context=" + adData;
                // The cache buster is the current time in seconds plus a random 0 to 999; for
                // example, 1000 seconds plus 42 gives 1042.
                cb = cb + "&cb=" + (System.currentTimeMillis() / 1000 + ((long) new Random().nextInt(1000)));
            } else {
                SdkLogger.log(LogLevel.INFORMATIONAL, "CompanionAdManager", "!!!!! Not OK! Invalid configuration!");
            }
        }
        return cb;
    }

    private void notifyViews(CompanionAd companionAd) {
        removeClearedViews();
        Iterator it = this.views.iterator();
        while (it.hasNext()) {
            String adUrl;
            WeakReference weakReference = (WeakReference) it.next();
            // Entries are cleared just before this, but a view collected in between makes
            // get() return null, so it is skipped.
            CompanionView companionView = (CompanionView) weakReference.get();
            if (companionView != null && companionView.isActive()) {
                // The ad's url is passed as the context value and its clickUrl as the zoneId.
                adUrl = buildAdUrl(companionAd.getUrl(), companionAd.getClickUrl());
                String buildCompanionUrl = buildCompanionUrl();
                // Without an ad URL the plain companion URL is loaded instead, with no fallback
                if (adUrl == null && buildCompanionUrl != null) {
                    adUrl = buildCompanionUrl;
                    buildCompanionUrl = null;
                }
                companionView.loadCompanion(adUrl, buildCompanionUrl);
            }
        }
    }

    /**
     * Returns null when the endpoint or its url is missing. Otherwise it trims the host and drops
     * one trailing slash, so appending the fixed delivery path can't produce a double slash, and
     * it puts the endpoint scheme in front.
     */
    private String getBaseUrl() {
        if (AdSdk.getEndpoint() == null || AdSdk.getEndpoint().url == null) {
            return null;
        }
        String trim = AdSdk.getEndpoint().url.trim();
        if (trim.endsWith("/")) {
            trim = trim.substring(0, trim.length() - 1);
        }
        return AdSdk.getEndpoint().getScheme() + "://" + trim + "/www/delivery/afr.php";
    }

    private void removeClearedViews() {
        for (Iterator it = this.views.iterator(); it.hasNext();) {
            if (((WeakReference) it.next()).get() == null) {
                it.remove();
            }
        }
    }

    /**
     * Works only in contextual mode. With a delay of 0, scheduleAtFixedRate refreshes at once and
     * then every refreshIntervalMs on the Timer's own background thread.
     */
    final void startRefreshTimer() {
        if (settings != null && settings.contextual) {
            this.refreshTimer = new Timer();
            this.refreshTimer.scheduleAtFixedRate(new RefreshTimerTask(this), 0, (long) this.refreshIntervalMs);
        }
    }

    /**
     * Cancels both the pending delayed start and the running timer, so neither can reload views
     * during an ad; purge drops the cancelled tasks from the Timer queue.
     */
    private void stopRefreshTimer() {
        if (settings != null && settings.contextual) {
            this.handler.removeCallbacks(this.refreshTask);
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
                this.refreshTimer.purge();
                this.refreshTimer = null;
            }
        }
    }

    /**
     * Each view loads the zone URL with no fallback. The URL is rebuilt for each view, so each
     * gets its own cache buster. A null URL makes the view run its out-of-context handling.
     */
    final void refreshAll() {
        removeClearedViews();
        Iterator it = this.views.iterator();
        while (it.hasNext()) {
            ((CompanionView) ((WeakReference) it.next()).get()).loadCompanion(buildCompanionUrl(), null);
        }
    }

    /**
     * Returns null unless there is a base URL, at least one view and a non-empty zoneId. Unlike
     * buildAdUrl, it always adds the listener id parameter.
     */
    private String buildCompanionUrl() {
        if (getBaseUrl() == null || !hasValidConfig()) {
            return null;
        }
        String builder = getBaseUrl() + "?aw_0_awz.listenerid=" + AdSdk.updateLocation();
        return builder + "&zoneId=" + this.settings.zoneId + "&cb=" + (System.currentTimeMillis() / 1000 + ((long) new Random().nextInt(1000)));
    }

    private boolean hasViewsAndBaseUrl() {
        return getBaseUrl() != null && getBaseUrl().length() > 0 && this.views.size() > 0;
    }

    private boolean hasValidConfig() {
        return hasViewsAndBaseUrl() && this.settings != null && this.settings.zoneId != null && this.settings.zoneId.length() > 0;
    }

    /**
     * Sets the static timeout shared by all CompanionView instances; CompanionWebClient reads it
     * at each page start.
     */
    public void setCompanionTimeout(int i) {
        CompanionView.timeoutMs = i;
    }

    /**
     * Does nothing without views and a base URL. Stopping the refresh first keeps the timer from
     * replacing the ad page with the zone page.
     */
    public void notifyAdStarted(CompanionAd companionAd) {
        if (hasViewsAndBaseUrl()) {
            stopRefreshTimer();
            notifyViews(companionAd);
        }
    }

    public void onAdBreakStateChanged(boolean inAdBreak) {
        if (hasViewsAndBaseUrl()) {
            if (!this.settings.contextual) {
                removeClearedViews();
                Iterator it = this.views.iterator();
                while (it.hasNext()) {
                    WeakReference weakReference = (WeakReference) it.next();
                    SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoCompanionView", "outOfContext view = " + ((CompanionView) weakReference.get()).toString());
                    if (((CompanionView) weakReference.get()).getCompanionListener() != null) {
                        ((CompanionView) weakReference.get()).getCompanionListener().onCompanionOutOfContext((CompanionView) weakReference.get());
                    }
                }
                return;
            } else if (hasValidConfig() && !inAdBreak) {
                // If an ad starts within the 500 ms delay, stopRefreshTimer removes this post
                // before the timer starts.
                this.handler.postDelayed(this.refreshTask, 500);
            }
        }
    }

    public boolean isReady() {
        return getBaseUrl() != null && this.views.size() > 0;
    }

    /**
     * Returns false for a view that is already registered, compared by identity. Otherwise, when
     * settings exist, it sets outOfContext to the opposite of contextual, then adds a weak
     * reference to the view.
     */
    public boolean registerView(CompanionView companionView) {
        boolean z = false;
        removeClearedViews();
        for (int i = 0; i < this.views.size(); i++) {
            if (((WeakReference) this.views.get(i)).get() == companionView) {
                return false;
            }
        }
        if (this.settings != null) {
            if (!this.settings.contextual) {
                z = true;
            }
            companionView.outOfContext = z;
        }
        this.views.add(new WeakReference(companionView));
        return true;
    }

    public String getAdTag() {
        return this.settings != null ? this.settings.adTag : null;
    }

    public void setRefreshInterval(int i) {
        this.refreshIntervalMs = i;
    }

    /**
     * Each view's outOfContext is made the opposite of contextual; cleared references are skipped,
     * and an exception is swallowed and stops the update.
     */
    public void setSettings(CompanionSettings companionSettings) {
        this.settings = companionSettings;
        try {
            if (this.settings != null) {
                for (int i = 0; i < this.views.size(); i++) {
                    CompanionView companionView = (CompanionView) ((WeakReference) this.views.get(i)).get();
                    boolean z = !this.settings.contextual;
                    if (companionView != null) {
                        companionView.outOfContext = z;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
