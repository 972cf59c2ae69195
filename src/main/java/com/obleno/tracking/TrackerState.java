/*
 * Mutable state shared by the tracker and its tasks: player and source ids, location status and
 * coordinates, and the listener id.
 */
package com.obleno.tracking;

import java.util.concurrent.atomic.AtomicReference;

public class TrackerState {

    public String playerId;
    public String source;
    public String locationStatus;
    /**
     * Zero means unknown, and decorateURL omits lat and lon while either is 0.
     */
    public double latitude = 0;
    public double longitude = 0;
    public boolean locationDisabled;
    /**
     * Atomic so ListenerIdTask can set it from another thread while decorateURL reads it; starts
     * empty.
     */
    public AtomicReference<String> listenerId = new AtomicReference("");

    protected TrackerState() {
    }
}
