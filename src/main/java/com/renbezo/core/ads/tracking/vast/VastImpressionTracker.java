/*
 * Sends exactly as Tracker does; only toString differs, printing VastImpressionTracker [url , id].
 */
package com.renbezo.core.ads.tracking.vast;

import com.renbezo.core.ads.tracking.Tracker;

/**
 * VAST Impression Tracker derived from Tracker
 */
public class VastImpressionTracker extends Tracker{
    public VastImpressionTracker(String url, String id){
        super(url, id);
    }

    @Override
    public String toString(){
        return  "VastImpressionTracker [" + this.url + " , " + this.id + "]";
    }

}
