/*
 * Sends exactly as Tracker does; only toString differs, printing VastCustomTrackingEventTracker
 * [url , id].
 */
package com.renbezo.core.ads.tracking.vast;

import com.renbezo.core.ads.tracking.Tracker;

/**
 * VAST Custom Tracker derived from Tracker
 */
public class VastCustomTrackingEventTracker extends Tracker{
    public VastCustomTrackingEventTracker(String url, String id){
        super(url, id);
    }

    @Override
    public String toString(){
        return  "VastCustomTrackingEventTracker [" + this.url + " , " + this.id + "]";
    }
}
