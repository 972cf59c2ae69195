/*
 * Holds one companion ad: its URL, click URL, name and duration, plus the AdData it came from.
 * fromConfig builds one from AdData, and getTimestamp returns the duration, which AdBreakManager
 * uses as the break length in milliseconds. reset sets the strings to empty and the numbers to -1,
 * so an ad whose duration is never set is never started as a break.
 */
package com.sdk.settings.ad;

import com.sdk.settings.PlaybackClock;
import com.sdk.settings.TrackingSide;
import com.obleno.ads.AdData;

public class CompanionAd implements PlaybackClock {

    private static String EMPTY = "";

    private String clickUrl;

    private String name;

    private String url;

    private long duration;
    private long lastUpdate;

    private TrackingSide mode = TrackingSide.SERVER_SIDE;
    private AdData config = null;

    public CompanionAd() {
        reset();
    }

    public CompanionAd(TrackingSide mode, AdData adData) {
        reset();
        this.mode = mode;
        config = adData;
    }

    public static CompanionAd fromConfig(AdData adData) {
        CompanionAd companionAd = new CompanionAd(TrackingSide.SERVER_SIDE, adData);
        if (adData != null) {
            // The AdData duration is multiplied by 1000, so 15 becomes 15000 and the break
            // finishes 15 seconds after it starts; adType is stored as the URL.
            companionAd.setDuration(adData.duration * 1000);
            companionAd.setUrl(adData.adType);
        }
        return companionAd;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    @Override
    public AdData getConfig() {
        return config;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void reset() {
        url = EMPTY;
        name = EMPTY;
        clickUrl = EMPTY;
        // The -1 values fail the "greater than zero" checks in AdBreakManager.
        lastUpdate = -1L;
        duration = -1L;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public long getTimestamp() {
        return duration;
    }

}
