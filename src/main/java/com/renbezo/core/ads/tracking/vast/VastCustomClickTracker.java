/*
 * Sends exactly as Tracker does; only toString differs, printing VastCustomClickTracker [url ,
 * id].
 */
package com.renbezo.core.ads.tracking.vast;

import com.renbezo.core.ads.tracking.Tracker;

/**
 * VAST Custom Click Tracker derived from Tracker
 */
public class VastCustomClickTracker extends Tracker{
    public VastCustomClickTracker(String url, String id){
        super(url, id);
    }

    @Override
    public String toString(){
        return  "VastCustomClickTracker [" + this.url + " , " + this.id + "]";
    }
}
