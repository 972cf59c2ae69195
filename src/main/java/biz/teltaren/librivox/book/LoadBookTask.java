/*
 * Loads catalog details for a book in the background, then on the UI thread closes the book's
 * progress dialog and acts on book.downloadPurpose. If the load did not succeed but chapters are
 * already stored locally, it goes on with those; if there are none, it shows the load error. The
 * caller must set progressDialog and downloadPurpose before executing.
 */
package biz.teltaren.librivox.book;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import biz.teltaren.librivox.BookCatalog;

class LoadBookTask extends AsyncTask<FragmentActivity, Integer, Integer> {
    private FragmentActivity activity;
    final BookBase book;
    private boolean autoPlay = false;

    LoadBookTask(BookBase book, boolean autoPlay) {
        this.book = book;
        this.autoPlay = autoPlay;
    }

    @Override
    protected Integer doInBackground(FragmentActivity... baseActivities) {
        // Kept in a field because handleResult and startPendingAction need the activity on the UI
        // thread.
        activity = baseActivities[0];
        BookCatalog catalog = new BookCatalog(activity);
        return book.findBookmarkIndex(catalog);
    }

    @Override
    protected void onPostExecute(Integer index) {
        handleResult(index);
    }

    protected void handleResult(Integer index) {
        try {
            // A failure to cancel is logged so the result is still handled.
            book.progressDialog.cancel();
        } catch (Exception e) {
            Log.e("LibriVox", "Exception cancelling progress dialog", e);
        }

        // findBookmarkIndex returns only 0 or -1; for example, -1 with 5 chapters already stored
        // still goes ahead.
        if (index == 0) {
            startPendingAction();
        } else {
            BookDatabase bdb = new BookDatabase(activity);
            bdb.open();
            try {
                if (bdb.countChapters(book.getLibrivoxId()) > 0) {
                    // Had old data loaded, use it
                    startPendingAction();
                } else {
                    book.showLoadError(activity);
                }
            } finally {
                bdb.close();
            }
        }
    }

    private void startPendingAction() {
        switch (book.downloadPurpose) {
            case 0:
                book.checkNetworkAndDownload(activity);
                break;
            case 1:
                book.openBookScreen(activity, autoPlay);
                break;
            default:
                throw new UnsupportedOperationException("Unknown download purpose: " +
                        book.downloadPurpose);
        }
    }
}
