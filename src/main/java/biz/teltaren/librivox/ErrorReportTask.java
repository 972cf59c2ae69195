/*
 * Sends one error report through BookCatalog.sendErrorReport on an AsyncTask background thread,
 * using the catalog, message, throwable and tag captured at construction; the send's result code
 * is discarded.
 */
package biz.teltaren.librivox;

import android.os.AsyncTask;

/**
 * Async wrapper for sending error reports.
 */
class ErrorReportTask extends AsyncTask<Void, Void, Void> {

    final BookCatalog catalog;
    final String message;
    final Throwable error;
    final String category;

    ErrorReportTask(BookCatalog c, String m, Throwable t, String tag) {
        catalog = c;
        message = m;
        error = t;
        category = tag;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return sendReport(voids);
    }

    protected Void sendReport(Void... voids) {
        catalog.sendErrorReport(message, error, category);
        return null;
    }
}
