/*
 * Looks up a retail book by string id on a background thread. Back on the main thread it saves the
 * book to the activity's database, opens or downloads it, and optionally finishes the activity. A
 * null result from the catalog is logged and shown as a load-error toast.
 */
package biz.teltaren.librivox;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import biz.teltaren.librivox.book.RetailBook;

/**
 * Fetch retail book from site on background thread,
 * then launch book on main thread
 */
class FetchRetailBookTask extends AsyncTask<String, Void, RetailBook> {
    final LibriVoxActivity activity;
    final boolean finishOnLaunch;

    FetchRetailBookTask(LibriVoxActivity activity, boolean finishOnLaunch) {
        this.activity = activity;
        this.finishOnLaunch = finishOnLaunch;
    }

    @Override
    protected RetailBook doInBackground(String... params) {
        // Only params[0] is read; calling execute with no argument throws here.
        return activity.catalog.getRetailBook(params[0]);
    }

    @Override
    protected void onPostExecute(RetailBook book) {
        if (book != null) {
            book.saveToDatabase(activity.database);
            book.openOrDownload(activity, false);
            if (finishOnLaunch) {
                activity.finish();
            }
        } else {
            Log.e("LibriVox", "Unable to retrieve retail book from server for launch from intent");
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.load_error),
                    Toast.LENGTH_LONG).show();
        }
    }
}
