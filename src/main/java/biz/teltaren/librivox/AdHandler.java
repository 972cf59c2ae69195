package biz.teltaren.librivox;

import android.media.MediaPlayer;

import biz.teltaren.librivox.book.BookBase;

/**
 * Handle an audio ad interruption in playback. Implement as a no-op for ad-free versions;
 * otherwise show an ad when appropriate.
 */
public interface AdHandler {
    /**
     * If configuration and timing are correct, start ad playback and return true.
     * @param playerService service to play
     * @param mediaPlayer media player used for playback
     * @param book currently playing LibriVox book
     * @return true if ad requested
     */
    boolean handleAdRequest(LocalAudioService playerService, MediaPlayer mediaPlayer, BookBase book);
}
