package com.renbezo.core.ads.tracking;

/**
 * Tracking event can have an ad state attached to it in order to get data from ads state
 *
 */
public class TrackingEvent {

    private String name;
    private AdStateInfo state;


    /**
     * No ad state attached; getState returns null and URL macros that need state are left in place
     * or filled with defaults.
     */
    public TrackingEvent(String name) {

        this.name = name;
        this.state = null;
    }

    public TrackingEvent(String name, AdStateInfo state) {

        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public AdStateInfo getState() {
        return state;
    }
}
