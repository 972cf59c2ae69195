/*
 * Sends exactly as Tracker does; only toString differs, printing VastTrackingEventTracker [url ,
 * id].
 */
package com.renbezo.core.ads.tracking.vast;

import com.renbezo.core.ads.tracking.Tracker;

/**
 * VAST Tracking Event Tracker derived from Tracker
 */
public class VastTrackingEventTracker extends Tracker {
    public VastTrackingEventTracker(String url, String id){
        super(url, id);
    }

    @Override
    public String toString(){
        return  "VastTrackingEventTracker [" + this.url + " , " + this.id + "]";
    }
}
