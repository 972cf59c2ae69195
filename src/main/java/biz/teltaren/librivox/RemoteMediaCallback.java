/*
 * Follows a cast receiver's player state and maps it onto LocalAudioService: playing and buffering
 * update the buffering state, pause refreshes the notification, and an idle player ends the
 * chapter, pauses or reports an error depending on why it went idle. The listener removes itself
 * after a finish, a cancel or an error, so each instance covers one piece of loaded media.
 */
package biz.teltaren.librivox;

import com.google.android.gms.cast.MediaStatus;

class RemoteMediaCallback implements com.google.android.gms.cast.framework.media.RemoteMediaClient.Listener {
    final LocalAudioService service;
    final com.google.android.gms.cast.framework.media.RemoteMediaClient mediaManager;
    /**
     * Set once the receiver has been seen playing or buffering; until then an idle status with
     * reason finished or canceled is ignored, so an idle report before playback begins does not
     * end the chapter.
     */
    private boolean awaitingEnd;

    RemoteMediaCallback(LocalAudioService service, com.google.android.gms.cast.framework.media.RemoteMediaClient mediaManager) {
        this.service = service;
        this.mediaManager = mediaManager;
        awaitingEnd = false;
    }

    @Override
    public void onStatusUpdated() {
        com.google.android.gms.cast.MediaStatus status = mediaManager.getMediaStatus();
        if (status != null) {
            switch (status.getPlayerState()) {
                case MediaStatus.PLAYER_STATE_IDLE:
                    switch (status.getIdleReason()) {
                        case MediaStatus.IDLE_REASON_FINISHED:
                            if (awaitingEnd) {
                                service.onCompletion(null);
                                mediaManager.removeListener(this);
                            }
                            break;
                        case MediaStatus.IDLE_REASON_CANCELED:
                            if (awaitingEnd) {
                                // Differs from a normal finish only in setting stopAtChapterEnd
                                // before onCompletion is called.
                                service.stopAtChapterEnd = true;
                                service.onCompletion(null);
                                mediaManager.removeListener(this);
                            }
                            break;
                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            // An interruption only switches the notification to paused; the
                            // listener stays attached.
                            service.broadcast("biz.teltaren.librivox.PAUSE_NOTIFICATION");
                            break;
                        case MediaStatus.IDLE_REASON_ERROR:
                            // Reported with a null player and zero codes, and not gated by
                            // awaitingEnd.
                            service
                                    .onError(null, 0, 0);
                            mediaManager.removeListener(this);
                            break;
                    }
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    awaitingEnd = true;
                    service.stopBuffering(false);
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    service.loadNotificationImage();
                    service.broadcast("biz.teltaren.librivox.PAUSE_NOTIFICATION");
                    break;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    awaitingEnd = true;
                    service.startBuffering();
                    break;
            }
        }
    }

    @Override
    public void onMetadataUpdated() {
    }

    @Override
    public void onQueueStatusUpdated() {
    }

    @Override
    public void onPreloadStatusUpdated() {
    }

    @Override
    public void onSendingRemoteMediaRequest() {
    }

    @Override
    public void onAdBreakStatusUpdated() {
    }

}
