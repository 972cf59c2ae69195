/*
 * Holds playback and interaction values for one ad; Tracker reads its display time, delta time and
 * click coordinates to fill URL macros.
 */
package com.renbezo.core.ads.tracking;

/**
 * Current Ad state
 *
 */
public class AdStateInfo  {
    private int duration;
    private boolean paused;
    private int displayTime;
    public int volume;
    public int percentageShown = 0;
    public String label = "";
    private long deltaTime;
    /**
     * A value below 0 makes Tracker leave the matching click macro in the URL.
     */
    public int clickX;
    public int clickY;



    public AdStateInfo() {
        // Defaults to duration 0, paused true and display time 0; deltaTime, clickX and clickY
        // stay 0, so Tracker writes 0 for those macros.
        this(0, true, 0);
    }

    public AdStateInfo(int duration, boolean isPaused, int displayTime) {
        this.displayTime = displayTime;
        this.duration = duration;
        this.paused = isPaused;
    }


    public int getDisplayTime() {
        return displayTime;
    }

    public int getDuration() {
        return duration;
    }


    public long getDeltaTime() {
        return deltaTime;
    }


    @Override
    public String toString(){

        return "AdStateInfo::[" + "duration=" + getDuration()
                + " percentageShown="+percentageShown
                + " displayTime=" + getDisplayTime()
                + " deltaTime=" + getDeltaTime()
                + " volume="+volume
                + " percentageShown="+percentageShown
                + " ]";

    }
}
