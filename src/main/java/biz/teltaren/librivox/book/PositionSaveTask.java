/*
 * Background write of the current chapter and position, followed by an update record for the book
 * in special list 2, both on one database connection that is closed even if either step throws.
 */
package biz.teltaren.librivox.book;

import android.os.AsyncTask;

class PositionSaveTask extends AsyncTask<Void, Integer, Void> {
    final BookBase book;
    final int chapter;
    final int position;

    PositionSaveTask(BookBase book, int chapter, int position) {
        this.book = book;
        this.chapter = chapter;
        this.position = position;
    }

    @Override
    protected Void doInBackground(Void... params) {
        BookDatabase bdb = new BookDatabase(book.context);
        bdb.open();

        try {
            // The position is stored before the list update, so a failure in the list step does
            // not lose it.
            bdb.saveCurrentPosition(book.getLibrivoxId(), chapter, position);
            // Also update list
            final BookList list = BookList.getOrCreateSpecial(book.context, bdb, 2);
            list.recordItemUpdate(bdb, book);
        } finally {
            bdb.close();
        }

        return null;
    }
}
