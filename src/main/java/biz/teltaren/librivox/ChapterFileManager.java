/*
 * Handles single chapters across the book database, the files on disk and the download service.
 * Queuing marks the chapter's row before starting the service with book and chapter ids as extras,
 * while startDownload passes chapter id 0. Each method opens its own database handle and closes
 * it, with any cursor, in a finally block. A queue request for an already downloaded chapter, and
 * each deletion of an existing row, sends a local download-notification broadcast so listeners can
 * refresh.
 */
package biz.teltaren.librivox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import biz.teltaren.librivox.book.BookDatabase;

import java.io.File;

public class ChapterFileManager {
    private Context context;

    public ChapterFileManager(Context context) {
        this.context = context;
    }

    /**
     * A null result from startService, meaning no matching service was found, is only logged and
     * not thrown.
     */
    public void startDownload(int bookId) {
        final Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("lvid", bookId);
        intent.putExtra("chid", 0);
        final ComponentName service = context.startService(intent);
        if (service == null) {
            Log.e("LibriVox File Manager", "Unable to start download service");
        }
    }

    /**
     * An already downloaded chapter only triggers the refresh broadcast and starts nothing. A
     * chapter with no row makes the update return false, and the UnsupportedOperationException
     * leaves after the database is closed and without starting the service.
     */
    public void queueChapterDownload(int bookId, int chapterId) {

        boolean queued;
        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
            if (db.isChapterDownloaded(bookId, chapterId)) {
                final Intent notificationIntent = new Intent("biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION");
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(notificationIntent);
                return;
            }

            // 3 marks the chapter as queued for download
            queued = db.setChapterDownloaded(bookId, chapterId, 3);

            if (!queued) {
                throw new UnsupportedOperationException("Request to download chapter not in DB: " + chapterId + " for book " + bookId);
            }
        } finally {
            db.close();
        }

        // Reached only after the row is marked queued and the database handle has been released.
        final Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("lvid", bookId);
        intent.putExtra("chid", chapterId);
        final ComponentName service = context.startService(intent);
        if (service == null) {
            Log.e("LibriVox File Manager", "Unable to start download service");
        }
    }

    /**
     * Returns the file only if the row exists, its downloaded flag is exactly 1 and the stored
     * path exists on disk; a queued flag of 3 or a null path gives null. A recorded path that is
     * missing on disk is cleared and the flag set to 0, so later calls return null from the flag
     * alone.
     */
    public File getChapterFile(int bookId, int chapterId) {
        File chapterFile = null;
        Cursor chapter;
        BookDatabase db = new BookDatabase(context);
        db.open();
        chapter = db.getChapter(bookId, chapterId);
        try {
            if (chapter.getCount() < 1) {
                Log.e("LibriVox File Manager", "Could not find database entry for chapter " + chapterId);
                return null;
            }
            chapter.moveToFirst();
            if (chapter.getInt(chapter.getColumnIndex("downloaded")) != 1) {
                return null;
            }
            String filename = chapter.getString(chapter.getColumnIndex("filename"));
            if (filename != null) {
                chapterFile = new File(filename);
                if (!chapterFile.exists()) {
                    Log.e("LibriVox File Manager", "Audio file " + chapterFile.toString()  + " could not be found.  Removing from database.");
                    chapterFile = null;
                    db.setChapterDownloaded(bookId, chapterId, 0);
                    db.setChapterFilename(bookId, chapterId, null);
                }
            }
        } finally {
            chapter.close();
            db.close();
        }

        return chapterFile;
    }

    /**
     * A missing row returns early with no broadcast. Otherwise the flag is reset to 0 even when no
     * filename is stored or the delete fails, and a failed delete is only logged.
     */
    public void deleteChapterFile(int bookId, int chapterId) {
        Cursor chapter;
        BookDatabase db = new BookDatabase(context);
        db.open();
        chapter = db.getChapter(bookId, chapterId);
        try {
            if (chapter.getCount() == 0) {
                return;
            }
            chapter.moveToFirst();
            String filename = chapter.getString(chapter.getColumnIndex("filename"));
            if (filename != null) {
                File chapterFile = new File(filename);
                boolean result = chapterFile.delete();
                if (!result) {
                    Log.e("LibriVox File Manager", "Unable to delete file " + filename);
                }
            }
            db.setChapterDownloaded(bookId, chapterId, 0);
        } finally {
            chapter.close();
            db.close();
        }

        final Intent notificationIntent = new Intent("biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION");
        final android.support.v4.content.LocalBroadcastManager broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(notificationIntent);
    }
}
