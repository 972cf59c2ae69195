/*
 * Tracks whether an ad break is running and tells the registered listeners when it starts and
 * ends. startAdBreak accepts only an ad with a positive duration. beginAdBreak sets the flag,
 * notifies the listeners, then posts AdBreakFinishTask on the main looper after that duration, and
 * the task calls endAdBreak(false). A new start cancels any pending finish, so only the latest
 * break's timer runs.
 */
package com.sdk.settings.ad.manager;

import android.os.Handler;
import android.os.Looper;

import com.sdk.log.SdkLogger;
import com.sdk.settings.LogLevel;
import com.sdk.settings.ad.CompanionAd;

import java.util.ArrayList;
import java.util.List;

public class AdBreakManager {
    private volatile boolean active = false;
    private long breakDuration;
    public boolean inAdBreak = false;
    private List<AdBreakListener> listeners = new ArrayList<>();
    private long elapsed;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task = new AdBreakFinishTask(this);
    private String tag = "";

    private long startTimeMillis;

    /**
     * The flag is cleared before the listeners run, so they see the break as over; force becomes
     * their failed argument.
     */
    void endAdBreak(boolean force) {
        inAdBreak = false;
        if (this.listeners != null) {
            for (AdBreakListener adBreakListener : this.listeners) {
                adBreakListener.onAdFinished(force);
            }
        }
        SdkLogger.log(LogLevel.INFORMATIONAL, "AdBreakManager", "AdBreakManager >>>>>> adFinished");
    }

    private void beginAdBreak(CompanionAd companionAd) {
        inAdBreak = true;
        if (this.listeners != null) {
            for (AdBreakListener adBreakListener : this.listeners) {
                adBreakListener.onAdStarted(companionAd);
            }
        }
        // Removing the pending task first means a break started during another restarts the
        // countdown, so the old timer can't end the new break early.
        this.handler.removeCallbacks(this.task);
        if (companionAd.getTimestamp() > 0) {
            this.elapsed = 0;
            this.startTimeMillis = System.currentTimeMillis();
            this.breakDuration = companionAd.getTimestamp();
            // A 15000 ms ad ends the break 15 seconds later on the main thread.
            this.handler.postDelayed(this.task, this.breakDuration);
        }
        SdkLogger.log(LogLevel.INFORMATIONAL, "AdBreakManager", "AdBreakManager >>>>>> adStarted");
    }

    public void addListener(AdBreakListener adBreakListener) {
        this.listeners.add(adBreakListener);
    }

    public void startAdBreak(CompanionAd companionAd) {
        if (companionAd != null && companionAd.getTimestamp() > 0) {
            beginAdBreak(companionAd);
        }
    }
}
