/*
 * Fetches a book's details from the server off the main thread and then starts playing it through
 * the owning MediaSessionCallback, or shows a load-error toast if the fetch did not succeed. Only
 * the first id passed to execute is used, and the background result is either that id or -1.
 */
package biz.teltaren.librivox;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import biz.teltaren.librivox.book.DbBook;
import biz.teltaren.librivox.resources.StringIds;

class BookLookupTask extends AsyncTask<Integer, Void, Integer> {
    final MediaSessionCallback session;

    BookLookupTask(MediaSessionCallback session) {
        this.session = session;
    }

    @Override
    protected Integer doInBackground(Integer... bookIds) {
        return findBookOnServer(bookIds);
    }

    @Override
    protected void onPostExecute(Integer result) {
        launchBook(result);
    }

    protected Integer findBookOnServer(Integer... bookIds) {
        BookCatalog manager = new BookCatalog(session.service);
        int result = manager.loadBookDetails(bookIds[0]);
        // A positive count from loadBookDetails means the fetch worked; anything else becomes -1
        // so launchBook takes its error branch.
        return result > 0 ? bookIds[0] : -1;
    }

    protected void launchBook(Integer bookId) {
        if (bookId > 0) {
            DbBook book = new DbBook(bookId, session.service.getApplicationContext(), session.service.database);
            session.startPlayback(book);
        } else {
            Log.e("LibriVox-AudioService", "Unable to retrieve book from server for launch from intent");
            Toast.makeText(session.service.getApplicationContext(), session.service.getString(StringIds.load_error), Toast.LENGTH_LONG).show();
        }
    }
}
