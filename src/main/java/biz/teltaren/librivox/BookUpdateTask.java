/*
 * Fetches and stores the books of user lists off the main thread. ServerResponse starts it with
 * the lists whose metadata it just wrote. The task reuses that response's context, asks the
 * catalog for each list's books and saves them while one database session is open.
 */
package biz.teltaren.librivox;

import android.os.AsyncTask;

import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.BookList;

import java.util.List;

class BookUpdateTask extends AsyncTask<BookList, Void, Void> {

    final ServerResponse owner;

    BookUpdateTask(ServerResponse owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(BookList... params) {
        return updateBooks(params);
    }

    protected Void updateBooks(BookList... updatedLists) {
        BookCatalog catalog = new BookCatalog(owner.context);
        BookDatabase db = new BookDatabase(owner.context);
        db.open();
        try {
            for (BookList list : updatedLists) {
                // A null result leaves that list's stored items as they were. The finally block
                // closes the database even if a fetch throws.
                List<BookBase> books = catalog.getBooksForUserList(list.getId());
                if (books != null)
                    list.saveItemsTo(db, books);
            }
        } finally {
            db.close();
        }
        return null;
    }
}
