/*
 * Runnable that, when run, reports a buffering timeout to LocalAudioService as a media error with
 * extra MEDIA_ERROR_TIMED_OUT, so the service's error path handles it.
 */
package biz.teltaren.librivox;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.util.Log;

class BufferingTimeoutTask implements Runnable {
    final LocalAudioService service;

    BufferingTimeoutTask(LocalAudioService service) {
        this.service = service;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void run() {
        Log.e("LibriVox-AudioService", "Buffering timeout expired.  Closing audio service");
        service.onError(service.mediaPlayer, 0, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
    }
}
