/*
 * Adds a batch of pending items to the service's download queue and then asks the service to
 * process that queue.
 */
package biz.teltaren.librivox;

import java.util.List;

class DownloadQueueRunnable implements Runnable {
    final DownloadService service;
    final List pending;

    DownloadQueueRunnable(DownloadService downloadService, List items) {
        service = downloadService;
        pending = items;
    }

    @Override
    public void run() {
        service.downloadQueue.addAll(pending);
        service.processQueue();
    }
}
