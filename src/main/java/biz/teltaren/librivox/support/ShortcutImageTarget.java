/*
 * Picasso callback that builds a dynamic shortcut for the loader's book and passes it to
 * ShortcutHelper.addDynamicShortcut. The shortcut uses the book's source id as its id and the
 * book's title as its label.
 */
package biz.teltaren.librivox.support;

import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

import biz.teltaren.librivox.R;

import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;

class ShortcutImageTarget implements Target {

    final ShortcutImageLoader loader;

    ShortcutImageTarget(ShortcutImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, LoadedFrom arg1) {

        // Reusing the source id means a second post for the same book updates the existing
        // shortcut instead of adding another.
        ShortcutInfo shortcut =
            new ShortcutInfo.Builder(loader.context, loader.book.getSourceId())
                .setShortLabel(loader.book.getTitle())
                .setIcon(Icon.createWithBitmap(bitmap))
                .setIntent(loader.intent)
                .build();
        ShortcutHelper.addDynamicShortcut(loader.context, shortcut);
    }

    @Override
    public void onBitmapFailed(Drawable arg0) {

        // On failure the icon comes from the default_book_image resource instead of a bitmap.
        ShortcutInfo shortcut =
            new ShortcutInfo.Builder(loader.context, loader.book.getSourceId()).
                setShortLabel(loader.book.getTitle())
                .setIcon(Icon.createWithResource(loader.context, R.drawable.default_book_image))
                .setIntent(loader.intent)
                .build();

        ShortcutHelper.addDynamicShortcut(loader.context, shortcut);

    }

    /**
     * The placeholder is not used for the shortcut; only the loaded or failed result is.
     */
    @Override
    public void onPrepareLoad(Drawable arg0) {
        // do nothing
    }
}
