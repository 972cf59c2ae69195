/*
 * Picasso target that sets the cover as the large icon of its task's download notification (id 11)
 * and re-posts that notification after each change. Before loading and on failure it uses the
 * bundled default book image, so the notification still appears when the cover never loads.
 */
package biz.teltaren.librivox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import biz.teltaren.librivox.resources.DrawableIds;

/**
 * Image target setting the large icon of the download progress notification
 */

class DownloadIconTarget implements com.squareup.picasso.Target {
    /**
     * The task's builder and manager are created in its onPreExecute and must exist before any
     * callback here runs.
     */
    final DownloadTask2 downloadTask;

    DownloadIconTarget(DownloadTask2 downloadTask) {
        this.downloadTask = downloadTask;
    }


    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Bitmap image = BitmapFactory.decodeResource(downloadTask.service.getResources(), DrawableIds.default_book_image);
        downloadTask.notificationBuilder.setLargeIcon(image);
        downloadTask.notificationManager.notify(11, downloadTask.notificationBuilder.build());
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        downloadTask.notificationBuilder.setLargeIcon(bitmap);
        downloadTask.notificationManager.notify(11, downloadTask.notificationBuilder.build());
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

        Bitmap image = BitmapFactory.decodeResource(downloadTask.service.getResources(), DrawableIds.default_book_image);
        downloadTask.notificationBuilder.setLargeIcon(image);
        downloadTask.notificationManager.notify(11, downloadTask.notificationBuilder.build());
    }
}
