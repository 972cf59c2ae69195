/*
 * Releases a MediaPlayer on a background thread so the caller does not block; only the first
 * player passed is released, and any exception is logged through the service instead of
 * propagating.
 */
package biz.teltaren.librivox;

import android.media.MediaPlayer;
import android.os.AsyncTask;

class PlayerReleaseTask extends AsyncTask<MediaPlayer, Void, Void> {
    final LocalAudioService service;

    PlayerReleaseTask(LocalAudioService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(MediaPlayer... mediaPlayers) {
        MediaPlayer player = mediaPlayers[0];
        try {
            player.release();
        } catch (Exception e) {
            service.logError("Error stopping media player ", e);
        }
        return null;
    }

}
