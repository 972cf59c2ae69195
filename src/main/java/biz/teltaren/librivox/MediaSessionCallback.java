/*
 * Translates media-session commands into calls on LocalAudioService and resolves a book id into a
 * playable book. playBook plays a book already in the local database at once and otherwise fetches
 * it with BookLookupTask, which calls back into startPlayback; voice searches go through
 * BookSearchTask, which ends in playBook.
 */
package biz.teltaren.librivox;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.Bookmark;
import biz.teltaren.librivox.book.RetailBook;
import biz.teltaren.librivox.resources.StringIds;

class MediaSessionCallback extends android.support.v4.media.session.MediaSessionCompat.Callback {
    final LocalAudioService service;

    MediaSessionCallback(LocalAudioService service) {
        this.service = service;
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        return service.handleMediaButton(mediaButtonEvent);
    }

    @Override
    public void onPlay() {
        service.play();
    }

    @Override
    public void onPause() {
        service.pause();
    }

    @Override
    public void onSkipToNext() {
        service.skipToNext();
    }

    @Override
    public void onSkipToPrevious() {
        service.skipToPrevious();
    }

    @Override
    public void onFastForward() {
        // Skips ahead 30 seconds; the sum is not clamped to the duration here.
        service.seekTo(service.getCurrentPosition() + 30000);
    }

    @Override
    public void onRewind() {
        // Goes back 10 seconds; near the start the result can be negative, and it is not clamped
        // here.
        service.seekTo(service.getCurrentPosition() - 10000);
    }

    @Override
    public void onStop() {
        service.pause();
    }

    @Override
    public void onSeekTo(long pos) {
        service.seekTo((int) pos);
    }

    @Override
    public void onPlayFromMediaId(String id, Bundle extras) {
        // A non-numeric media id makes Integer.valueOf throw NumberFormatException.
        Integer bookId = Integer.valueOf(id);
        playBook(bookId);
    }

    final void playBook(int bookId) {
        BookBase book;
        // -1 from getBookId means the book is not stored locally.
        if (service.database.getBookId(bookId) != -1) {
            book = BookBase.forId(bookId, service.getApplicationContext(), service.database);
            startPlayback(book);
        } else {
            new BookLookupTask(this).execute(bookId);
        }
    }

    void startPlayback(BookBase book) {
        int chapter = 1;
        // A retail book with one section whose duration is not 1 only gets the download prompt;
        // nothing is started and current playback keeps running.
        if (book instanceof RetailBook && book.getSectionCount() == 1 && book.getDuration() != 1) {
            Toast.makeText(service, service.getString(StringIds.download_retail), Toast.LENGTH_SHORT).show();
        } else {
            // The current playback is stopped before currentBook and the start position are
            // replaced.
            service.stop();

            Bookmark bookmark = book.getCurrentBookmark();
            // Without a bookmark playback opens chapter 1 and startPosition is left as it was.
            if (bookmark != null) {
                chapter = bookmark.getChapter();
                service.startPosition = (int) bookmark.getPosition();
            }
            service.currentBook = book;
            service.currentChapter = service.currentBook.getChapter(chapter);
            service.startPlayback();
        }
    }

    @Override
    public void onPlayFromSearch(String s, Bundle bundle) {
        new BookSearchTask(this, s).execute();
    }
}
