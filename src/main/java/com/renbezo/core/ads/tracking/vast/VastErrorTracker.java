/*
 * Sends exactly as Tracker does, with toString printing VastErrorTracker [url , id]; the
 * two-argument constructor delegates to the three-argument one with false.
 */
package com.renbezo.core.ads.tracking.vast;

import com.renbezo.core.ads.tracking.Tracker;

/**
 * VAST Error Tracker derived from Tracker
 */
public class VastErrorTracker extends Tracker {


    public VastErrorTracker(String url, String id) {
        this(url, id, false);

    }

    public VastErrorTracker(String url, String id, boolean isCorrectErrorCode){
        super(url, id);

    }

    @Override
    public String toString(){
        return  "VastErrorTracker [" + this.url + " , " + this.id + "]";
    }
}
