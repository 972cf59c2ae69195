/*
 * Asks the server for the startup flag on a background thread through a fresh BookCatalog. Then,
 * in onPostExecute on the main thread, it sends a star notification when the flag is true. The
 * AsyncTask callbacks only forward to checkStartupFlag and onStartupResult.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.os.AsyncTask;

import biz.teltaren.catalogbase.BookItem;

/**
 * Checks as the app opens to see if it has anything interesting to show.
 */
final class StartupTask extends AsyncTask<Void, Void, Boolean> {
    final Context context;

    StartupTask(Context c) {
        context = c;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return checkStartupFlag(voids);
    }

    @Override
    protected void onPostExecute(Boolean b) {
        onStartupResult(b);
    }

    protected Boolean checkStartupFlag(Void... voids) {
        BookCatalog libriVoxCatalog = new BookCatalog(context);
        return libriVoxCatalog.loadStartupFlag();
    }

    protected void onStartupResult(Boolean hasStar) {
        if (hasStar) {
            BookItem.sendStarNotification();
        }
    }
}
