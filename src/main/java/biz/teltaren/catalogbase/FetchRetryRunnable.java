/*
 * Starts a BookLoadTask for the adapter's current pageIndex on the shared AsyncTask thread pool.
 * If the pool rejects the task, this same runnable is posted again one second later, and it keeps
 * retrying until the pool accepts it.
 */
package biz.teltaren.catalogbase;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.RejectedExecutionException;

class FetchRetryRunnable implements Runnable {

    final BookAdapter adapter;

    FetchRetryRunnable(final BookAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        try {
            new BookLoadTask(adapter).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, adapter.pageIndex);
        } catch (final RejectedExecutionException e) {
            Log.e("BDCatalog", "No thread available for fetch task - rescheduling");
            new Handler().postDelayed(this, 1000);
        }
    }

}
