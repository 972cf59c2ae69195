// Stand-in for Google Cast's RemoteMediaClient (play-services-cast-framework): the player of a
// cast session. No cast device is ever found here, so no session and no remote player exist; the
// class only gives the shape that the app calls.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

public abstract class RemoteMediaClient {

    public abstract void load(MediaInfo mediaInfo, boolean autoplay, long playPosition);

    public abstract void play();

    public abstract void pause();

    public abstract void seek(long position);

    public abstract boolean isPlaying();

    public abstract boolean isPaused();

    public abstract int getPlayerState();

    public abstract long getApproximateStreamPosition();

    public abstract long getStreamDuration();

    public abstract MediaStatus getMediaStatus();

    public abstract void addListener(Listener listener);

    public abstract void removeListener(Listener listener);

    public interface Listener {

        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }
}
