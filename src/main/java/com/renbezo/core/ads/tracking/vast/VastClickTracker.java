/*
 * Sends exactly as Tracker does; only toString differs, printing VastClickTracker [url , id].
 */
package com.renbezo.core.ads.tracking.vast;

import com.renbezo.core.ads.tracking.Tracker;

/**
 * VAST Click Tracker derived from Tracker
 */
public class VastClickTracker extends Tracker{
    public VastClickTracker(String url, String id){
        super(url, id);
    }

    @Override
    public String toString(){
        return  "VastClickTracker [" + this.url + " , " + this.id + "]";
    }
}
