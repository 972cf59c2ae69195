/*
 * Looks up a book by numeric id on a background thread. Back on the main thread it saves the book
 * to the activity's database, opens or downloads it, and finishes the activity if asked to. A null
 * result is logged and shown as a load-error toast.
 */
package biz.teltaren.librivox;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import biz.teltaren.librivox.book.MutableBook;

/**
 * Fetch book from catalog site on background thread,
 * then launch book on main thread
 */
class FetchBookTask extends AsyncTask<Integer, Void, MutableBook> {
    final LibriVoxActivity activity;
    final boolean finishOnLaunch;

    FetchBookTask(LibriVoxActivity activity, boolean finishOnLaunch) {
        this.activity = activity;
        this.finishOnLaunch = finishOnLaunch;
    }

    @Override
    protected MutableBook doInBackground(Integer... params) {
        // Only the first id is read, so execute must be given at least one id or this indexing
        // throws.
        return activity.catalog.getBook(params[0]);
    }

    @Override
    protected void onPostExecute(MutableBook book) {
        if (book != null) {
            book.saveToDatabase(activity.database);
            book.openOrDownload(activity, false);
            // Finishing happens only after openOrDownload, which has already been handed the
            // activity.
            if (finishOnLaunch) {
                activity.finish();
            }
        } else {
            Log.e("LibriVox", "Unable to retrieve book from server for launch from intent");
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.load_error),
                    Toast.LENGTH_LONG).show();
        }
    }
}
