/*
 * Marks a batch of chapters as queued in the service database in the background. Then, on the main
 * thread, it broadcasts a local download notification, lowers the service's marking counter and
 * runs the completion callback.
 */
package biz.teltaren.librivox;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import biz.teltaren.librivox.book.Chapter;

class DownloadTask extends AsyncTask<Chapter, Void, Void> {
    final DownloadService service;
    final int startId;
    final Runnable onComplete;

    DownloadTask(DownloadService downloadService, int startId1, Runnable runnable) {
        service = downloadService;
        startId = startId1;
        onComplete = runnable;
    }

    @Override
    protected Void doInBackground(Chapter... chapters) {
        for (Chapter chapter : chapters) {
            // This runs off the main thread. Each chapter is marked queued (3) in the database.
            service.database.setChapterDownloaded(chapter.getBookId(), chapter.getChapterId(), 3);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        notifyDownloadComplete(result);
    }

    protected void notifyDownloadComplete(Void result) {
        Intent notifyActivity = new Intent("biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION");
        LocalBroadcastManager.getInstance(service).sendBroadcast(notifyActivity);

        // The counter is lowered before onComplete runs, so the callback already sees this task as
        // finished.
        service.marking--;
        onComplete.run();
    }
}
