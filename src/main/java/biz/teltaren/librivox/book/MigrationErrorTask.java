package biz.teltaren.librivox.book;

import android.os.AsyncTask;
import android.util.Log;

import biz.teltaren.librivox.BookCatalog;

/**
 * Reports a failed schema upgrade and then crashes the app on the main thread so the failure
 * cannot go unnoticed.
 */
class MigrationErrorTask extends AsyncTask<Void, Void, Void> {
    final BookDatabaseHelper owner;
    final Exception exception;

    MigrationErrorTask(BookDatabaseHelper owner, Exception exception) {
        this.owner = owner;
        this.exception = exception;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Log.e("LibriVox DB", "Migration Error", exception);
        // BookCatalog is given the helper's stored context.
        BookCatalog downloadManager = new BookCatalog(owner.context);
        downloadManager.reportException(exception, "db-migrate-exception");
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Rethrow the migration error on the main thread
        throw MigrationErrorTask.<RuntimeException>sneakyThrow(exception);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, so checked exceptions pass through
        // undeclared.
        throw (T) thrown;
    }
}
