/*
 * Runs a catalog search for a spoken query in the background and plays the top hit through
 * MediaSessionCallback.playBook, or shows a search-failed toast that names the query. A retail hit
 * is first re-fetched by its source id and saved to the database before its LibriVox id is taken.
 */
package biz.teltaren.librivox;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

import biz.teltaren.catalogbase.BookItem;
import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.RetailBook;
import biz.teltaren.librivox.resources.StringIds;

class BookSearchTask extends AsyncTask<Void, Void, Integer> {
    final MediaSessionCallback session;
    final String query;

    BookSearchTask(MediaSessionCallback session, String query) {
        this.session = session;
        this.query = query;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        BookCatalog manager = new BookCatalog(session.service.getApplicationContext());
        CatalogRequest request = new CatalogRequest(8);
        request.setSubtype(query);
        List<BookItem> books = manager.loadBooks(request, 0);
        // Stays null when the search returns nothing; showSearchResult treats null as a failed
        // search.
        Integer result = null;
        if (!books.isEmpty()) {
            BookItem book = books.get(0);
            if (book instanceof RetailBook) {
                book = manager.getRetailBook(book.getSourceId());
                ((RetailBook) book).saveToDb();
            }
            // Every hit is cast to BookBase, so catalog results are expected to be BookBase
            // subclasses.
            result = ((BookBase) book).getLibrivoxId();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        showSearchResult(result);
    }

    protected void showSearchResult(Integer bookId) {
        if (bookId != null) {
            session.playBook(bookId);
        } else {
            Toast.makeText(session.service, session.service.getString(StringIds.search_failed, query), Toast.LENGTH_SHORT).show();
        }
    }
}
