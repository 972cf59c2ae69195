/*
 * Background step started by resetDownloads: records the book's state in special list 1 while the
 * database is open, then sends the star notification and unstars the book in the catalog.
 */
package biz.teltaren.librivox.book;

import android.os.AsyncTask;

import biz.teltaren.catalogbase.BookItem;
import biz.teltaren.librivox.BookCatalog;

class BookResetTask extends AsyncTask<Void, Integer, Void> {
    final BookBase book;

    BookResetTask(BookBase book) {
        this.book = book;
    }

    @Override
    protected Void doInBackground(Void... params) {
        BookDatabase bdb = new BookDatabase(book.context);
        bdb.open();
        try {
            // Update bookmark list
            final BookList reset = BookList.getOrCreateSpecial(book.context, bdb, 1);
            reset.recordItemState(bdb, book);
        } finally {
            bdb.close();
        }
        // Runs after the database is closed, so the catalog calls do not hold the connection.
        BookItem.sendStarNotification();
        new BookCatalog(book.context).unstarBook(book);
        return null;
    }
}
