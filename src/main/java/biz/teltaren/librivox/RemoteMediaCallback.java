package biz.teltaren.librivox;

import com.google.android.gms.cast.MediaStatus;

/**
 * Tracks remote player status and maps it onto the service's completion, error and notification
 * handling.
 */
class RemoteMediaCallback implements com.google.android.gms.cast.framework.media.g {
    final LocalAudioService service;
    final com.google.android.gms.cast.framework.media.f mediaManager;
    /**
     * Set once remote playback or buffering has been seen. This way an idle status that arrives
     * before the media ever started is not taken as chapter end.
     */
    private boolean awaitingEnd;

    RemoteMediaCallback(LocalAudioService service, com.google.android.gms.cast.framework.media.f mediaManager) {
        this.service = service;
        this.mediaManager = mediaManager;
        awaitingEnd = false;
    }

    @Override
    public void a() {
        com.google.android.gms.cast.MediaStatus status = mediaManager.g();
        if (status != null) {
            switch (status.b()) {
                case MediaStatus.PLAYER_STATE_IDLE:
                    switch (status.c()) {
                        case MediaStatus.IDLE_REASON_FINISHED:
                            if (awaitingEnd) {
                                service.onCompletion(null);
                                // Unregister after completion or error, so later status updates
                                // for this media are ignored.
                                mediaManager.b(this);
                            }
                            break;
                        case MediaStatus.IDLE_REASON_CANCELED:
                            if (awaitingEnd) {
                                // Canceled remote playback is treated as chapter end, with a stop
                                // instead of advancing.
                                service.stopAtChapterEnd = true;
                                service.onCompletion(null);
                                mediaManager.b(this);
                            }
                            break;
                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            // An interruption only updates the UI to paused. The callback stays
                            // registered.
                            service.broadcast("biz.teltaren.librivox.PAUSE_NOTIFICATION");
                            break;
                        case MediaStatus.IDLE_REASON_ERROR:
                            service
                                    .onError(null, 0, 0);
                            mediaManager.b(this);
                            break;
                    }
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    awaitingEnd = true;
                    service.updateNotification(false);
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    // Reload the notification image before broadcasting the pause, so the paused
                    // notification has its cover.
                    service.loadNotificationImage();
                    service.broadcast("biz.teltaren.librivox.PAUSE_NOTIFICATION");
                    break;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    awaitingEnd = true;
                    service.onRemoteBuffering();
                    break;
            }
        }
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }

    @Override
    public void f() {
    }

}
