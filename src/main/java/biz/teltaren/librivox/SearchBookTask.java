/*
 * Runs a catalog query on a background thread. When at least one book comes back, it asks the
 * activity to show details for the first one: displayPopup4Asin with the source id for a
 * RetailBook, displayPopupDetails with the LibriVox id otherwise. An empty result is logged and
 * then shown on the main thread as a search-failed toast that includes the query.
 */
package biz.teltaren.librivox;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.RetailBook;

import java.util.List;

/**
 * Performs book search on a background thread, and then
 * displays details if found.
 */
class SearchBookTask extends AsyncTask<Void, Void, Boolean> {
    final CatalogRequest query;
    final LibriVoxActivity activity;

    SearchBookTask(LibriVoxActivity activity, CatalogRequest query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        BookCatalog bc = new BookCatalog(activity);
        // Only the first match is used; any later results are ignored.
        List books = bc.loadBooks(query, 0);
        if (!books.isEmpty()) {
            BookBase book = (BookBase) books.get(0);
            if (book instanceof RetailBook) {
                activity.displayPopup4Asin(book.getSourceId(), true);
            } else {
                activity.displayPopupDetails(book.getLibrivoxId(), true);
            }
            // true means a popup was requested, so onPostExecute shows nothing.
            return true;
        } else {
            Log.i("LibriVox", "No book found for query: " + query);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean search_succeeded) {
        if (! search_succeeded) {
            // The query is a format argument of search_failed, so its toString text appears in the
            // message.
            Toast.makeText(activity,
                    activity.getString(R.string.search_failed, query),
                    Toast.LENGTH_LONG).show();
        }
    }
}
