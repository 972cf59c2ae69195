/*
 * Moves playback between the device and a cast session as the cast framework reports session
 * events. Each framework callback casts its session to CastSession and forwards to a named
 * handler: started and resumed sessions switch playback to remote, while ended, suspended and
 * resume-failed sessions switch back to local. onRemoteSessionEnding runs while the session is
 * closing and records whether local playback was running and where, which switchToLocal later uses
 * to decide whether to resume.
 */
package biz.teltaren.librivox;

class RemoteSessionListener implements com.google.android.gms.cast.framework.SessionManagerListener {
    final LocalAudioService service;
    /**
     * Written only in onRemoteSessionEnding; a suspension or failed resume with no ending event
     * first reuses the value from the last ending, or false if there was none.
     */
    private boolean wasPlayingLocally;

    RemoteSessionListener(LocalAudioService service) {
        this.service = service;
        wasPlayingLocally = false;
    }

    @Override
    public void onSessionEnding(com.google.android.gms.cast.framework.Session session) {
        onRemoteSessionEnding((com.google.android.gms.cast.framework.CastSession) session);
    }

    @Override
    public void onSessionStartFailed(com.google.android.gms.cast.framework.Session session, int i) {
        onRemoteSessionStartFailed((com.google.android.gms.cast.framework.CastSession) session, i);
    }

    @Override
    public void onSessionResuming(com.google.android.gms.cast.framework.Session session, String s) {
        onRemoteSessionResumeFailed((com.google.android.gms.cast.framework.CastSession) session, s);
    }

    @Override
    public void onSessionResumed(com.google.android.gms.cast.framework.Session session, boolean b) {
        onRemoteSessionResumed((com.google.android.gms.cast.framework.CastSession) session, b);
    }

    @Override
    public void onSessionStarting(com.google.android.gms.cast.framework.Session session) {
        onRemoteSessionStarting((com.google.android.gms.cast.framework.CastSession) session);
    }

    @Override
    public void onSessionEnded(com.google.android.gms.cast.framework.Session session, int i) {
        onRemoteSessionClosed((com.google.android.gms.cast.framework.CastSession) session, i);
    }

    @Override
    public void onSessionStarted(com.google.android.gms.cast.framework.Session session, String s) {
        onRemoteSessionStartedWithId((com.google.android.gms.cast.framework.CastSession) session, s);
    }

    @Override
    public void onSessionResumeFailed(com.google.android.gms.cast.framework.Session session, int i) {
        onRemoteSessionError((com.google.android.gms.cast.framework.CastSession) session, i);
    }

    @Override
    public void onSessionSuspended(com.google.android.gms.cast.framework.Session session, int reason) {
        onRemoteSessionSuspended((com.google.android.gms.cast.framework.CastSession) session, reason);
    }

    public void onRemoteSessionError(com.google.android.gms.cast.framework.CastSession castSession, int i) {
        switchToLocal();
    }

    public void onRemoteSessionResumed(com.google.android.gms.cast.framework.CastSession castSession, boolean wasSuspended) {
        switchToRemote(castSession);
    }

    public void onRemoteSessionClosed(com.google.android.gms.cast.framework.CastSession castSession, int error) {
        switchToLocal();
    }

    public void onRemoteSessionStartedWithId(com.google.android.gms.cast.framework.CastSession castSession, String sessionId) {
        switchToRemote(castSession);
    }

    public void onRemoteSessionSuspended(com.google.android.gms.cast.framework.CastSession castSession, int reason) {
        switchToLocal();
    }

    /**
     * Nothing is done while a session is still starting; playback moves only once it has started.
     */
    public void onRemoteSessionStarting(com.google.android.gms.cast.framework.CastSession castSession) {
    }

    public void onRemoteSessionEnding(com.google.android.gms.cast.framework.CastSession castSession) {
        wasPlayingLocally = service.isPlaying();
        if (wasPlayingLocally) {
            // The position is kept in the service's startPosition so it is still there when
            // switchToLocal calls play.
            service.startPosition = service.getCurrentPosition();
        }
    }

    public void onRemoteSessionResumeFailed(com.google.android.gms.cast.framework.CastSession castSession, String s) {
    }

    public void onRemoteSessionStartFailed(com.google.android.gms.cast.framework.CastSession castSession, int error) {
    }

    private void switchToRemote(com.google.android.gms.cast.framework.CastSession castSession) {
        // Stored first because both branches below read the session from the service.
        service.castSession = castSession;
        // A running local playback is handed to the cast session at its current position and the
        // local player is then reset; when nothing is playing, only the remote listener is
        // attached to the session's media client.
        if (service.isPlaying()) {
            service.loadRemoteMedia(service.getCurrentPosition());
            service.resetPlayer();
        } else {
            service.updateRemoteListener(service.castSession.getRemoteMediaClient());
        }
        // The mode is switched last, after the hand-over calls have run.
        service.playerMode = PlaybackLocation.REMOTE;
    }

    private void switchToLocal() {
        service.castSession = null;
        service.playerMode = PlaybackLocation.LOCAL;
        // Resumes locally only if playback was running when the session was ending; otherwise the
        // notification is switched to its paused form.
        if (wasPlayingLocally) {
            service.play();
        } else {
            service.broadcast("biz.teltaren.librivox.PAUSE_NOTIFICATION");
        }
    }
}
