/*
 * Picasso target that rebuilds the service's notification at each stage of a cover load: with no
 * image while loading, then with the loaded bitmap or, if the load fails, the bundled default book
 * image. A single load can therefore build the notification twice.
 */
package biz.teltaren.librivox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import biz.teltaren.librivox.resources.DrawableIds;

class CoverImageTarget implements com.squareup.picasso.Target {
    final LocalAudioService service;

    CoverImageTarget(LocalAudioService service) {
        this.service = service;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(service.getResources(), DrawableIds.default_book_image);
        service.buildNotification(bitmap);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        service.buildNotification(bitmap);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        service.buildNotification(null);
    }
}
