package biz.teltaren.librivox;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.preference.PreferenceManager;

import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.Chapter;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Downloads chapter files, one DownloadTask2 at a time. Started with the extras lvid and chid
 * (chid 0: every chapter of the book not on disk yet), with the action RESUME_DOWNLOAD (go on with
 * the chapters left queued after a failure) or RESET_REQUEST (the failure notification was
 * dismissed: forget them). DownloadTask marks the chapters queued before they join the queue. The
 * service stops when nothing is left to fetch.
 */
public class DownloadService extends Service {

    BookDatabase database;
    /** Filled on the main thread, drained by DownloadTask2 in the background. */
    final Queue<Chapter> downloadQueue = new ConcurrentLinkedQueue<>();
    /** The running download, null while none runs. */
    DownloadTask2 downloadTask;
    boolean downloadFailed = false;
    /** DownloadTasks still marking chapters; their chapters join the queue when they finish. */
    int marking = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        database = new BookDatabase(getApplicationContext());
        database.open();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("biz.teltaren.librivox.dl.RESET_REQUEST".equals(action)) {
            downloadFailed = false;
            if (downloadTask == null) {
                downloadQueue.clear();
            }
            processQueue();
        } else if ("biz.teltaren.librivox.dl.RESUME_DOWNLOAD".equals(action)) {
            downloadFailed = false;
            marking++;
            new DownloadTask(this, startId, new DownloadStarter(this))
                    .execute(downloadQueue.toArray(new Chapter[0]));
        } else if (intent != null) {
            List<Chapter> chapters = findChapters(intent.getIntExtra("lvid", 0), intent.getIntExtra("chid", 0));
            downloadFailed = false;
            marking++;
            new DownloadTask(this, startId, new DownloadQueueRunnable(this, chapters))
                    .execute(chapters.toArray(new Chapter[0]));
        } else {
            processQueue();
        }
        return START_NOT_STICKY;
    }

    /**
     * The chapter asked for, or with chid 0 each chapter of the book that is not downloaded; none
     * that is already queued.
     */
    private List<Chapter> findChapters(int lvid, int chid) {
        List<Chapter> chapters = new ArrayList<>();
        Cursor cursor = database.getChaptersOfBook(lvid);
        try {
            while (cursor.moveToNext()) {
                Chapter chapter = new Chapter(lvid, cursor.getInt(cursor.getColumnIndex("chid")), getApplicationContext());
                if ((chid == 0 ? cursor.getInt(cursor.getColumnIndex("downloaded")) != 1 : chid == chapter.getChapterId())
                        && !downloadQueue.contains(chapter)) {
                    chapters.add(chapter);
                }
            }
        } finally {
            cursor.close();
        }
        return chapters;
    }

    /**
     * Starts a DownloadTask2 when none runs and chapters wait, unless the last one failed and
     * waits for RESUME or RESET; stops the service when nothing is left.
     */
    void processQueue() {
        if (downloadTask != null) {
            return;
        }
        if (downloadQueue.isEmpty()) {
            if (marking == 0) {
                stopSelf();
            }
        } else if (!downloadFailed) {
            downloadTask = new DownloadTask2(this);
            downloadTask.execute();
        }
    }

    /**
     * The file a chapter downloads to: its book's folder under the folder chosen in settings
     * (biz.teltaren.librivox.dl.DOWNLOAD_DIR), by default the app's internal files folder, the
     * first the settings offer; named by the chapter number and the URL's extension. Null when
     * the folder can't be made.
     */
    static File getLocalFile(Chapter chapter, Context context) {
        String base = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("biz.teltaren.librivox.dl.DOWNLOAD_DIR", null);
        File dir = new File(base != null ? new File(base) : context.getFilesDir(), String.valueOf(chapter.getBookId()));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        URL url = chapter.getUrl();
        String path = url == null ? "" : url.getPath();
        int dot = path.lastIndexOf('.');
        return new File(dir, chapter.getChapterId() + (dot > path.lastIndexOf('/') ? path.substring(dot) : ""));
    }

    @Override
    public void onDestroy() {
        database.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
