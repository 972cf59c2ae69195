package biz.teltaren.librivox;

import android.media.MediaPlayer;

import biz.teltaren.librivox.book.BookBase;

/**
 * An AdHandler to be used with an application that has no
 * implemented form of ads
 */
public class NoAdsHandler implements AdHandler {
    final LibriVoxApplication app;

    public NoAdsHandler(LibriVoxApplication app) {
        this.app = app;
    }

    @Override
    public boolean handleAdRequest(LocalAudioService audioService, MediaPlayer player, BookBase book) {
        // Always refuses, so playback is never interrupted for an ad.
        return false;
    }
}
