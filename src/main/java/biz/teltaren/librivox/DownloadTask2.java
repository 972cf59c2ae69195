/*
 * Drains the service's chapter download queue on a background thread, one chapter at a time,
 * writing each to its local file with HTTP range resume and marking it downloaded in the database.
 * onPreExecute sets up the notification, a cancel receiver and, on devices without telephony, a
 * wifi lock. doInBackground loops over the queue, and publishProgress feeds the notification.
 * onPostExecute releases the lock, posts the final notification and calls processQueue. Errors
 * pass through the shared error, errorMessage and deviceError fields until reportError broadcasts
 * them and sets the service's downloadFailed flag.
 */
package biz.teltaren.librivox;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import biz.teltaren.librivox.book.Chapter;
import biz.teltaren.librivox.book.OverDriveCredentials;
import biz.teltaren.librivox.book.RetailBook;
import biz.teltaren.librivox.resources.DrawableIds;
import biz.teltaren.librivox.resources.StringIds;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * DownloadService task
 */

class DownloadTask2 extends AsyncTask<Void, Integer, Void> {
    final DownloadService service;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * DownloadIconTarget also uses these to re-post notification 11; both stay null until
     * onPreExecute runs.
     */
    NotificationManagerCompat notificationManager;
    NotificationCompat.Builder notificationBuilder;
    private Chapter chapter;
    /**
     * Null until a step records a failure. True means a local file problem and false a network or
     * server problem; only false lets downloadChapter try the alternate URL.
     */
    private Boolean deviceError;
    private String errorMessage;
    private Exception error;
    /**
     * Set by CancelReceiver; writeStream checks it after each buffer and downloadQueue after each
     * finished chapter.
     */
    boolean cancelled = false;
    /**
     * Reset per chapter so that the chapter's first progress update rebuilds the whole
     * notification rather than just moving the bar.
     */
    private boolean firstNotification = true;
    private WifiManager.WifiLock wifiLock;
    private CancelReceiver cancelReceiver;
    /**
     * Cleared before each publishProgress and set again in updateProgress on the main thread, so
     * at most one progress update is pending at a time.
     */
    private boolean progressReady = true;
    /**
     * A repeat of the same cover URL, as for the next chapter of the same book, posts the
     * notification directly without reloading the image.
     */
    private String lastImageUrl = null;
    /**
     * Kept in a field because Picasso holds targets only weakly; a target with no other reference
     * could be collected before the image arrives.
     */
    private com.squareup.picasso.Target imageTarget = new DownloadIconTarget(this);

    DownloadTask2(DownloadService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {

        return downloadQueue(params);
    }

    @Override
    protected void onPostExecute(Void v) {

        finishDownload(v);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

        updateProgress(progress);
    }

    /**
     * Runs on the main thread before the loop and creates everything that finishDownload later
     * releases. Resetting downloadFailed keeps an earlier task's failure from suppressing this
     * task's progress.
     */
    @Override
    protected void onPreExecute() {

        notificationManager = NotificationManagerCompat.from(service);
        notificationBuilder = new NotificationCompat.Builder(service, "biz.teltaren.librivox.notification_downloads");
        service.downloadFailed = false;
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(service);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("biz.teltaren.librivox.dl.CANCEL_REQUEST");
        cancelReceiver = new CancelReceiver(this);
        broadcastManager.registerReceiver(cancelReceiver, filter);

        WifiManager wm = (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "biz.teltaren.librivox.WIFILOCK");
        // The lock is acquired only when no telephony feature is listed, or when the feature list
        // is null. finishDownload checks isHeld, so a lock that was never acquired is left alone.
        FeatureInfo[] features = service.getPackageManager().getSystemAvailableFeatures();
        boolean nonPhone = true;
        if (features != null) {
            for (FeatureInfo feature : features) {
                if (PackageManager.FEATURE_TELEPHONY.equals(feature.name)) {
                    nonPhone = false;
                }
            }
        }
        if (nonPhone) {
            wifiLock.acquire();
        }

        super.onPreExecute();
    }

    /**
     * Takes chapters from the head of the queue and skips any that the refreshed record shows as
     * downloaded. A failed chapter goes back to the tail and the loop stops. A cancel stops the
     * loop after the current chapter, whether or not that chapter finished.
     */
    protected Void downloadQueue(Void... params) {

        File localFile;
        while (!service.downloadQueue.isEmpty()) {
            chapter = service.downloadQueue.remove();
            firstNotification = true;
            deviceError = null;
            errorMessage = null;
            error = null;
            if (chapter.invalidate().isDownloaded()) {
                continue;
            } else {
                // Because firstNotification was just set, this 0 makes updateProgress show the
                // full notification for the new chapter. progressReady stays false until that is
                // handled, which holds back byte-level updates.
                progressReady = false;
                publishProgress(0);
                localFile = downloadChapter();
                if (localFile != null) {
                    service.database.setChapterDownloaded(chapter.getBookId(), chapter.getChapterId(), 1);
                    service.database.setChapterFilename(chapter.getBookId(), chapter.getChapterId(), localFile.getAbsolutePath());
                    final Intent notificationIntent = new Intent("biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION");
                    broadcastManager.sendBroadcast(notificationIntent);
                    if (cancelled) {
                        break;
                    }
                } else {
                    service.downloadQueue.add(chapter);
                    break;
                }
            }
        }
        // Remaining chapters, including a failed one, get downloaded flag 0, which drops their
        // queued mark, and listeners are told. After a cancel the in-memory queue is also emptied;
        // after a failure it is kept.
        if (!service.downloadQueue.isEmpty()) {
            for (Chapter ch : service.downloadQueue) {
                service.database.setChapterDownloaded(ch.getBookId(), ch.getChapterId(), 0);
            }
            final Intent notificationIntent = new Intent("biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION");
            broadcastManager.sendBroadcast(notificationIntent);
            if (cancelled) {
                service.downloadQueue.clear();
            }
        }

        return null;
    }

    /**
     * Skips the notification after a failure so the progress bar does not come back over the
     * failed state, but still sets progressReady so publishing can continue.
     */
    protected void updateProgress(Integer... progress) {
        if (!service.downloadFailed) {
            updateNotificationProgress(progress[0]);
        }
        progressReady = true;
    }

    /**
     * Releases the wifi lock and unregisters the cancel receiver whatever the outcome. A failure
     * shows its notification here, on the main thread after the last progress update, so that no
     * progress notification replaces it.
     */
    protected void finishDownload(Void v) {
        // Cleared first, so the service holds no reference to this finished task when processQueue
        // runs at the end.
        service.downloadTask = null;
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (cancelled) {
            notificationManager.cancel(11);
        } else if (!service.downloadFailed) {
            showCompleteNotification();
        } else {
            // A null deviceError counts as a network failure here, because
            // Boolean.TRUE.equals(null) is false.
            showFailNotification(Boolean.TRUE.equals(deviceError));
        }
        broadcastManager.unregisterReceiver(cancelReceiver);
        service.processQueue();
    }

    /**
     * Tell the user we're downloading
     */

    private void updateNotificationProgress(int progress) {
        // The first update of a chapter ignores the value, which downloadQueue sends as 0, and
        // rebuilds the title, text and icon instead.
        if (firstNotification) {
            showDownloadingNotification();
            firstNotification = false;
        } else {
            notificationBuilder.setProgress(100, progress, false);
            notificationManager.notify(11, notificationBuilder.build());
        }
    }

    /**
     * The tap intent carries a cancel action for the book, and using the book id as request code
     * gives each book its own pending intent. The number shown is the count of chapters still
     * queued behind this one. A new cover URL hands posting over to DownloadIconTarget, which
     * posts with the default image or the loaded cover.
     */
    private void showDownloadingNotification() {

        Intent notificationIntent = new Intent(service.getApplicationContext(), BookTabsActivity.class);
        notificationIntent.setAction("biz.teltaren.librivox.CANCEL_DOWNLOAD");
        notificationIntent.putExtra("lvid", chapter.getBookId());
        PendingIntent pendingIntent = PendingIntent.getActivity(
                service.getApplicationContext(), chapter.getBookId(),
                notificationIntent, 0);
        notificationBuilder.setContentTitle(service.getString(StringIds.downloading) + " " + chapter.getBook().getTitle())
                .setContentText(chapter.getTitle())
                .setSmallIcon(DrawableIds.ic_dl)
                .setOngoing(true)
                .setNumber(service.downloadQueue.size())
                .setContentIntent(pendingIntent);

        int mSize = service.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        String imageUrl = chapter.getBook().getScaledCoverUrl(mSize);
        if (imageUrl == null || imageUrl.equals(lastImageUrl)) {
            notificationManager.notify(11, notificationBuilder.build());
        } else {
            lastImageUrl = imageUrl;
            com.squareup.picasso.Picasso.with(service).load(imageUrl).resize(mSize, mSize).centerCrop().into(imageTarget);
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means one shared pending intent, whose book id is
     * that of the last chapter handled. setProgress(0, 0, false) removes the bar.
     */
    private void showCompleteNotification() {

        Intent notificationIntent = new Intent(service.getApplicationContext(), BookTabsActivity.class);
        notificationIntent.putExtra("lvid", chapter.getBookId());
        PendingIntent pendingIntent = PendingIntent.getActivity(
                service.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentTitle(service.getString(StringIds.download_complete))
                .setContentText(service.getString(StringIds.download_complete))
                .setSmallIcon(DrawableIds.ic_dl)
                .setOngoing(false)
                .setProgress(0, 0, false)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        notificationManager.notify(11, notificationBuilder.build());
    }

    /**
     * Tapping opens the book screen with a resume action for the failed chapter's book, and
     * dismissing the notification sends a reset request to DownloadService.
     */
    private void showFailNotification(boolean deviceError) {

        Intent resumeIntent = new Intent(service.getApplicationContext(), BookTabsActivity.class);
        resumeIntent.setAction("biz.teltaren.librivox.RESUME_DOWNLOAD");
        resumeIntent.putExtra("lvid", chapter.getBookId());
        PendingIntent pendingResumeIntent = PendingIntent.getActivity(
                service.getApplicationContext(), chapter.getBookId(),
                resumeIntent, 0);
        Intent deleteIntent = new Intent(service.getApplicationContext(), DownloadService.class);
        deleteIntent.setAction("biz.teltaren.librivox.dl.RESET_REQUEST");
        PendingIntent pendingDeleteIntent = PendingIntent.getService(
                service.getApplicationContext(), 0, deleteIntent, 0);
        int message = deviceError ? StringIds.download_fail_device : StringIds.download_fail_network;
        notificationBuilder.setContentTitle(service.getString(message))
                .setContentText(service.getString(StringIds.tap_to_retry))
                .setSmallIcon(DrawableIds.ic_dl)
                .setOngoing(false)
                .setProgress(0, 0, false)
                .setContentIntent(pendingResumeIntent)
                .setDeleteIntent(pendingDeleteIntent);
        notificationManager.notify(11, notificationBuilder.build());
    }

    /**
     * Download a chapter.  Returns downloaded file object.
     */

    private File downloadChapter() {
        // An existing file is checked against the remote Content-Length from a request sent
        // without Range. Equal sizes return the file unchanged, a larger local file is deleted and
        // restarted, and a smaller one resumes: 3000 local bytes of 10000 resume from 3000. An
        // unknown length of -1 counts every existing file as too large.
        File localFile = DownloadService.getLocalFile(chapter, service.getApplicationContext());
        if (localFile == null) {
            reportError(null, "Unable to get local file for chapter " + chapter, true);
        } else {
            long bytesDownloaded;
            if (localFile.exists()) {
                bytesDownloaded = localFile.length();
                HttpURLConnection conn = openConnection(chapter.getUrl(), 0);
                if (conn == null) {
                    reportError(error, errorMessage, deviceError);
                    return null;
                }
                int contentLength = -1;
                try {
                    contentLength = conn.getContentLength();
                } catch (IllegalArgumentException e) {
                    Log.e("LV-DLService", "Unable to get content length", e);
                } finally {
                    conn.disconnect();
                }
                if (contentLength == bytesDownloaded) {
                    Log.i("LV-DLService", "File " + localFile.getAbsolutePath() + " already downloaded.  Not downloading.");
                    return localFile;
                } else if (contentLength < bytesDownloaded) {
                    Log.i("LV-DLService", "Local file " + localFile.getAbsolutePath()
                            + " already downloaded, but doesn't match remote.  ("
                            + bytesDownloaded + "B vs. " + contentLength + "B expected.)  Deleting.");
                    boolean result = localFile.delete();
                    if (!result) {
                        reportError(null, "Unable to delete local file " + localFile.getAbsolutePath(), true);
                        return null;
                    }
                    bytesDownloaded = 0;
                } else {
                    Log.i("LV-DLService", "File " + localFile.getAbsolutePath() + " partially downloaded.  Resuming.");
                }
            } else {
                bytesDownloaded = 0;
            }
            File downloaded = downloadFromUrl(chapter.getUrl(), localFile, bytesDownloaded);
            // Only a failure marked as network-side tries the alternate URL, which resumes from
            // whatever length the first attempt left on disk, or 0 if the file is gone.
            if (downloaded == null && Boolean.valueOf("false").equals(deviceError)) {
                URL altUrl = chapter.getAltUrl();
                if (altUrl != null) {
                    downloaded = downloadFromUrl(altUrl, localFile, localFile.length());
                }
            }
            localFile = downloaded;
            // A cancel returns null without a report, so finishDownload removes the notification
            // rather than showing a failure.
            if (localFile == null && !cancelled) {
                reportError(error, errorMessage, deviceError);
            }
        }

        return localFile;
    }

    private File downloadFromUrl(URL url, File localFile, long downloadOffset) {
        InputStream is;
        int responseCode;
        int contentLength;
        long fileLength;

        if (url == null) {
            deviceError = false;
            errorMessage = "No download URL for chapter " + chapter;
            return null;
        }

        is = null;
        HttpURLConnection conn = openConnection(url, downloadOffset);
        if (conn == null) {
            return null;
        }

        try {
            // A server that ignores the Range request sends the whole file, so the partial file
            // is dropped and the download starts from zero.
            if (downloadOffset > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                downloadOffset = 0;
                if (localFile.exists() && !localFile.delete()) {
                    conn.disconnect();
                    deviceError = true;
                    errorMessage = "Unable to delete local file " + localFile.getAbsolutePath();
                    return null;
                }
            }
            contentLength = conn.getContentLength();
            // fileLength is the whole file's expected size: an offset of 3000 plus a 7000-byte
            // partial response gives 10000. With no offset and an unknown length it is -1, and
            // writeStream then publishes no progress.
            fileLength = downloadOffset + contentLength;
        } catch (Exception e) {
            conn.disconnect();
            error = e;
            deviceError = false;
            errorMessage = "DNS Lookup failed for url " + url;
            return null;
        }
        try {
            is = new BufferedInputStream(conn.getInputStream());
            boolean success = writeStream(is, localFile, downloadOffset, fileLength);
            if (!success) {
                return null;
            }
        } catch (IOException e) {
            String responseMessage;
            responseCode = 0;
            try {
                responseCode = conn.getResponseCode();
                responseMessage = conn.getResponseMessage();
            } catch (IOException e2) {
                responseMessage = e2.getLocalizedMessage();
            }
            if (responseCode == 416) {
                Log.i("LV-DLService", "Deleting file after range error");
                boolean result = localFile.delete();
                if (!result) {
                    Log.w("LV-DLService", "Unable to delete local file " + localFile.getAbsolutePath());
                }
            }
            error = e;
            errorMessage = "Error " + responseCode + " downloading " + chapter.getUrl() + ": " + responseMessage;
            deviceError = false;
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    reportError(e, "Could not close input stream for: " + localFile, false);
                }
            }
            conn.disconnect();
        }

        // Deleting the partial file after a cancel means that a later request starts over instead
        // of resuming.
        if (cancelled) {
            boolean result = localFile.delete();
            if (!result) {
                Log.w("LV-DLService", "Unable to delete partial download " + localFile.getAbsolutePath());
            }
            return null;
        }

        return localFile;
    }

    /**
     * Appends 4096-byte reads to the file, with the running total starting at downloadOffset so
     * percentages cover the whole file. Progress is published about every thirtieth of fileLength,
     * and only when the main thread is ready: a fileLength of 300000 gives a unit of 10000, and a
     * total of 150000 reports 50. Returns false with the error fields set when opening, writing or
     * reading fails; a cancel ends the loop and returns true.
     */
    private boolean writeStream(InputStream inputStream, File localFile, long downloadOffset, long fileLength) {

        long total = downloadOffset;
        int read, localTotal = 0;
        int progressUnit = ((int) fileLength) / 30;
        FileOutputStream fos = null;
        try {
            // Append mode lets a Range response land after the existing partial content; after a
            // delete it simply writes a new file.
            fos = new FileOutputStream(localFile, true);
        } catch (FileNotFoundException e) {
            error = e;
            errorMessage = "Could not open local file " + localFile;
            deviceError = true;
            return false;
        }
        try {
            byte data[] = new byte[4096];

            while ((read = inputStream.read(data)) >= 1) {

                try {
                    fos.write(data, 0, read);
                } catch (IOException e) {
                    error = e;
                    errorMessage = "Could not write file: " + localFile;
                    deviceError = true;
                    return false;
                }
                total += read;
                localTotal += read;
                if (fileLength > 0 && localTotal >= progressUnit && progressReady) {
                    progressReady = false;
                    publishProgress((int) (total*100 / fileLength));
                    localTotal = 0;
                }
                // Checking cancelled here stops the transfer within one buffer of the request.
                if (read <= 0 || cancelled) {
                    break;
                }
            }
        } catch (IOException | IllegalStateException e) {
            error = e;
            errorMessage = "Could not download file: " + chapter.getUrl();
            deviceError = false;
            return false;
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                error = e;
                errorMessage = "Could not close output stream for: " + localFile;
                deviceError = true;
            }
        }

        return true;
    }

    /**
     * Adds a Range header for offsets above 0, so 3000 gives "bytes=3000-", before any request is
     * sent. Books with a DRM id also get license, client id and fixed headers from their retail
     * record. If that record cannot be loaded, the method returns null with a device-side error
     * set.
     */
    private HttpURLConnection openConnection(URL url, long downloadOffset) {

        HttpURLConnection conn;
        if (url == null) {
            deviceError = false;
            errorMessage = "No download URL for chapter " + chapter;
            return null;
        }
        Log.i("LV-DLService", "Preparing to download " + url.toString());
        try {
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        } catch (IOException e) {
            error = e;
            deviceError = false;
            errorMessage = "Could not open connection to " + url.toString();
            return null;
        }
        if (downloadOffset > 0) {
            conn.setRequestProperty("Range", "bytes=" + downloadOffset + "-");
        }

        String drmId = service.database.getDrmIdByLvid(chapter.getBookId());
        if (drmId != null) {
            RetailBook retailBook = RetailBook.loadByRetailId(drmId, service.getApplicationContext());
            if (retailBook == null) {
                deviceError = true;
                errorMessage = "Unable to load book for DRM id " + drmId;
                conn = null;
            } else {
                String drmUserId = String.valueOf(new OverDriveCredentials(service.getApplicationContext()).getUserId());
                conn.setRequestProperty("License", retailBook.getLicense());
                conn.setRequestProperty("ClientID", drmUserId);
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Accept-Language", "en-us");
                conn.setRequestProperty("Connection", "keep-alive");
                conn.setRequestProperty("User-Agent", "OverDrive Media Console");
            }
        }
        return conn;
    }

    /**
     * Broadcasts a failure of the given kind, keeps the kind for the fail notification and sets
     * downloadFailed, which suppresses further progress and the completion notification.
     */
    private void reportError(Exception e, String message, boolean deviceError) {

        Log.e("LV-DLService", message, e);
        Intent intent = new Intent(deviceError ? "biz.teltaren.librivox.dl.DOWNLOAD_FAIL_DEVICE" : "biz.teltaren.librivox.dl.DOWNLOAD_FAIL_NETWORK");
        final android.support.v4.content.LocalBroadcastManager broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(service);
        broadcastManager.sendBroadcast(intent);
        this.deviceError = deviceError;
        service.downloadFailed = true;
        BookCatalog.reportError(e, message, "download-fail");
    }
}
