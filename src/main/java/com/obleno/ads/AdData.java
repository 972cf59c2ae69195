package com.obleno.ads;

import com.renbezo.core.ads.tracking.TrackingManager;
import com.alritro.creative.model.MediaFile;

/**
 * The <code>AdData</code> contains information about the creative files, tracking data, duration and click-through
 * URLs.
 * 
 */
public class AdData {
    public String adType;
    public MediaFile media;
    public int duration;
    public String clickUrl;
    
    protected TrackingManager tracking;


    /**
     * The manager is attached after construction; it is null until set, and trackEvent
     * dereferences it without a check.
     */
    public TrackingManager getTracking() {
        return tracking;
    }

    public void setTracking(TrackingManager tracking) {
        this.tracking = tracking;
    }

}
