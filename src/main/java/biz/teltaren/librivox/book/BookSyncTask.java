/*
 * Background step started by refresh and refreshAll: records an update for the book in special
 * list 1, sends the star notification, then likes and stars the book in the catalog unless
 * skipRefresh is set.
 */
package biz.teltaren.librivox.book;

import android.os.AsyncTask;

import biz.teltaren.catalogbase.BookItem;
import biz.teltaren.librivox.BookCatalog;

class BookSyncTask extends AsyncTask<Void, Integer, Void> {
    final BookBase book;
    final boolean skipRefresh;

    BookSyncTask(BookBase book, boolean skipRefresh) {
        this.book = book;
        this.skipRefresh = skipRefresh;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Update lists
        BookDatabase bdb = new BookDatabase(book.context);
        bdb.open();
        try {
            final BookList list = BookList.getOrCreateSpecial(book.context, bdb, 1);
            list.recordItemUpdate(bdb, book);
        } finally {
            bdb.close();
        }

        BookItem.sendStarNotification();

        // refreshAll passes true and skips the catalog; refresh passes false.
        if (!skipRefresh) {
            BookCatalog catalog = new BookCatalog(book.context);

            catalog.likeBook(book);

            catalog.starBook(book);
        }
        return null;
    }
}
