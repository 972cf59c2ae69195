/*
 * Runnable that only asks the download service to process its queue.
 */
package biz.teltaren.librivox;

class DownloadStarter implements Runnable {
    final DownloadService service;

    DownloadStarter(DownloadService downloadService) {
        service = downloadService;
    }

    @Override
    public void run() {
        service.processQueue();
    }
}
