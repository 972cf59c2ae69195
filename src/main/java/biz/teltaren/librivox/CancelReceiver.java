/*
 * Listens for the cancel-request broadcast and raises the cancelled flag on the download task it
 * was built with, which that task checks between reads and between chapters.
 */
package biz.teltaren.librivox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver to set "cancelled" flag
 */

class CancelReceiver extends BroadcastReceiver {
    final DownloadTask2 downloadTask;

    CancelReceiver(DownloadTask2 downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("biz.teltaren.librivox.dl.CANCEL_REQUEST".equals(intent.getAction())) {
            downloadTask.cancelled = true;
        }
    }
}
