// Stand-in for Google Cast's MediaStatus (play-services-cast): the state of the player on a cast
// device. No cast device is ever found here, so no status exists; the class only gives the shape
// and the state codes that the app reads.
package com.google.android.gms.cast;

public abstract class MediaStatus {

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;
    public static final int IDLE_REASON_ERROR = 4;

    public abstract int getPlayerState();

    public abstract int getIdleReason();
}
