/*
 * Toggles playback from the now-playing button. It pauses when the audio service is playing, and
 * otherwise starts the service's current chapter by its book and chapter ids.
 */
package biz.teltaren.librivox;

import android.util.Log;
import android.view.View;
import biz.teltaren.librivox.book.Chapter;

class PlayButtonListener implements View.OnClickListener {
    final CatalogActivity catalog;

    PlayButtonListener(CatalogActivity catalog) {
        this.catalog = catalog;
    }

    @Override
    public void onClick(View v) {
        // With no audio service the click is logged and ignored.
        if (null == catalog.activity.audioService) {
            Log.w("LibriVox", "Now Playing Play button pressed with no audio service");
            return;
        }
        if (catalog.activity.audioService.isPlaying())
            catalog.activity.audioService.pause();
        else {
            Chapter chapter = catalog.activity.audioService.currentChapter;
            catalog.activity.startPlayback(chapter.getBookId(), chapter.getChapterId());
        }
    }
}
