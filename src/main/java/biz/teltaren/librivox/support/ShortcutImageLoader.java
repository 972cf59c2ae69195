/*
 * Asks Picasso to fetch the book's cover into a ShortcutImageTarget, which turns the result into a
 * shortcut.
 */
package biz.teltaren.librivox.support;

import android.content.Context;
import android.content.Intent;

import biz.teltaren.librivox.R;
import biz.teltaren.librivox.book.BookBase;

import com.squareup.picasso.Picasso;

final class ShortcutImageLoader implements Runnable {

    final Context context;
    final BookBase book;
    final Intent intent;

    ShortcutImageLoader(Context context, BookBase book, Intent intent) {
        this.context = context;
        this.book = book;
        this.intent = intent;
    }

    /**
     * Runs on the main thread through ShortcutHelper.postShortcut, because Picasso's into() must
     * be called there.
     */
    @Override
    public void run() {

        // The default_book_image resource is passed to both the error and placeholder calls in the chain.
        Picasso.with(context)
            .load(book.getCoverUrl())
            .error(R.drawable.default_book_image).placeholder(R.drawable.default_book_image)
            .into(new ShortcutImageTarget(this));
    }
}
