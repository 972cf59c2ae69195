package biz.teltaren.librivox;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The download service that ChapterFileManager starts with the extras lvid and chid. Its queue and
 * download task belong to the downloads issue; until they are in, a start is acknowledged and the
 * service stops.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
