/*
 * Fetches one page of books off the UI thread and merges it into a BookAdapter, driving the
 * adapter's loading, paging and empty-view state. onPreExecute runs first on the UI thread, hides
 * the reload button and empty text, and registers the task as the adapter's controller.
 * doInBackground asks the adapter's source for the page at the given index. onPostExecute clears
 * the controller and, unless the task was cancelled, appends the results or shows a no-results or
 * server-error message. Empty, failed or unpaged loads all set adapter.loading to true.
 */
package biz.teltaren.catalogbase;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class BookLoadTask extends AsyncTask<Integer, Void, List<BookItem>> {

    final BookAdapter adapter;

    BookLoadTask(final BookAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected List<BookItem> doInBackground(final Integer... index) {
        return loadBooks(index);
    }

    @Override
    protected void onPostExecute(final List<BookItem> loadedBooks) {
        displayResults(loadedBooks);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The loading indicator is shown only for the first page, while the adapter holds no books
        // yet.
        if (adapter.books == null) {
            adapter.showLoading();
        }
        ((Button) adapter.parent.findViewById(ViewIds.reload_button)).setVisibility(View.GONE);
        ((TextView) adapter.parent.findViewById(android.R.id.empty)).setVisibility(View.GONE);
        // A request the server does not page (local lists, author, reader) comes in one page, so
        // loading stays set and no further page is asked for.
        if (!adapter.source.isPaged(adapter.query)) {
            adapter.loading = true;
        }
        adapter.controller = this;
    }

    protected List<BookItem> loadBooks(final Integer... index) {
        // Only index[0] is read, so callers pass the page offset as the first argument.
        return adapter.source.loadBooks(adapter.query, index[0]);
    }

    protected void displayResults(final List<BookItem> loadedBooks) {
        // Cleared first, so the adapter no longer treats this task as running, whatever the
        // outcome.
        adapter.controller = null;
        if (!isCancelled()) {
            final TextView empty = (TextView) adapter.parent.findViewById(android.R.id.empty);
            adapter.hideLoading();
            if (loadedBooks != null) {
                if (loadedBooks.isEmpty()) {
                    if (adapter.books == null || adapter.books.isEmpty()) {
                        empty.setText(StringIds.no_results);
                        empty.setVisibility(View.VISIBLE);
                    }
                    adapter.loading = true;
                } else {
                    // pageIndex moves forward by 40 for each non-empty page, so it acts as an
                    // offset: starting at 0, it reads 80 after two pages.
                    adapter.pageIndex += 40;
                    if (adapter.books == null) {
                        adapter.books = new ArrayList<BookItem>();
                    }
                    adapter.books.addAll(loadedBooks);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A null list means the source failed, while an empty list means there are no more
                // results; the reload button is offered only when nothing is shown yet.
                Log.e("BDCatalog", "BookAdapter unable to retrieve books from server.");
                adapter.loading = true;
                if (adapter.books == null || adapter.books.isEmpty()) {
                    empty.setText(StringIds.server_error);
                    empty.setVisibility(View.VISIBLE);
                    ((Button) adapter.parent.findViewById(ViewIds.reload_button)).setVisibility(View.VISIBLE);
                } else {
                    Log.e("BDCatalog", "Unable to load books");
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

}
