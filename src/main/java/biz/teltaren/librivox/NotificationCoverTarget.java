/*
 * Picasso target that refreshes the media session metadata for the current book and chapter with a
 * cover: none while loading, the loaded bitmap on success, or the bundled default book image on
 * failure. The book and chapter are read from the service when each callback fires, not when the
 * load began.
 */
package biz.teltaren.librivox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import biz.teltaren.librivox.resources.DrawableIds;

class NotificationCoverTarget implements com.squareup.picasso.Target {
    final LocalAudioService service;

    NotificationCoverTarget(LocalAudioService service) {
        this.service = service;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(service.getResources(), DrawableIds.default_book_image);
        service.setMediaMetadata(service.currentBook, service.currentChapter, bitmap);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        service.setMediaMetadata(service.currentBook, service.currentChapter, bitmap);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        service.setMediaMetadata(service.currentBook, service.currentChapter, null);
    }
}
