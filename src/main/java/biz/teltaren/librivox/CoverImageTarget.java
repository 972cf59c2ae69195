package biz.teltaren.librivox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import biz.teltaren.librivox.resources.DrawableIds;

/**
 * Image target for the playback notification. It always builds a notification, with the default
 * cover on error.
 */
class CoverImageTarget implements com.e.a.bj {
    final LocalAudioService service;

    CoverImageTarget(LocalAudioService service) {
        this.service = service;
    }

    @Override
    public void a(Drawable errorDrawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(service.getResources(), DrawableIds.default_book_image);
        service.buildNotification(bitmap);
    }

    @Override
    public void a(Bitmap bitmap, com.e.a.ar from) {
        service.buildNotification(bitmap);
    }

    @Override
    public void b(Drawable placeHolderDrawable) {
        // A null bitmap builds the notification with no cover while the image loads.
        service.buildNotification(null);
    }
}
