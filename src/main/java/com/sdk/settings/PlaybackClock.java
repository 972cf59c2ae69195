/*
 * Interface exposing a long timestamp and an AdData value through getConfig.
 */
package com.sdk.settings;

import com.obleno.ads.AdData;

public interface PlaybackClock {

    long getTimestamp();
    AdData getConfig();

}
