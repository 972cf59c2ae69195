/*
 * Loads retail offers in the background and hands them to RetailAds, which queues ad rows until
 * offers arrive. Only books whose section count is zero are kept; if any remain they become
 * RetailAds.retailBooks, every queued row is bound with the remembered activity, and the queue is
 * then released.
 */
package biz.teltaren.librivox;

import android.os.AsyncTask;
import android.view.View;

import java.util.Iterator;
import java.util.List;

import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.librivox.book.RetailBook;

final class LoadRetailOffersTask extends AsyncTask<Void, Void, List> {
    @Override
    protected List doInBackground(Void... voids) {
        return fetchOffers(voids);
    }

    @Override
    protected void onPostExecute(List result) {
        applyOffers(result);
    }

    protected List fetchOffers(Void... voids) {
        BookCatalog manager = new BookCatalog(LibriVoxApplication.getAppContext());
        return manager.loadBooks(new CatalogRequest(3), 0);
    }

    protected void applyOffers(List result) {
        // Cleared first and on every outcome, so a later inflateRetailAd can start a new load when
        // this one returned null or no usable books.
        RetailAds.loadingOffers = false;
        if (result != null) {
            for (Iterator<RetailBook> i = result.iterator(); i.hasNext(); ) {
                final RetailBook book = i.next();
                if (book.getSectionCount() != 0) {
                    i.remove();
                }
            }
            if (!result.isEmpty()) {
                RetailAds.retailBooks = result;
                // Raw list casts: the catalog result is treated as RetailBook elements and the
                // queue as views.
                for (View view : (List<View>) RetailAds.pendingViews) {
                    RetailAds.bindRetailAd(view, RetailAds.pendingActivity);
                }
                RetailAds.pendingActivity = null;
                RetailAds.pendingViews = null;
            }
        }
    }
}
