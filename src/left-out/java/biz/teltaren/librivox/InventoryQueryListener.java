/*
 * Runs when in-app billing setup finishes at startup. On success it starts an asynchronous
 * inventory query whose result goes to an InventoryListener built with this object. On failure it
 * reports and logs the result, unless the response code is 3. The helper is disposed at the end of
 * the callback on every path.
 */
package biz.teltaren.librivox;

import android.util.Log;

import biz.teltaren.librivox.support.billing.IabHelper;
import biz.teltaren.librivox.support.billing.IabResult;
import biz.teltaren.librivox.support.billing.OnIabSetupFinishedListener;
import biz.teltaren.librivox.support.billing.PurchaseException;

/**
 * Handle IAB startup setup and query the inventory to see if ads should be enabled
 */
class InventoryQueryListener implements OnIabSetupFinishedListener {
    /**
     * Shared with InventoryListener, which reads it to report errors and to reach the default
     * preferences.
     */
    final LibriVoxApplication app;
    final IabHelper iabHelper;

    InventoryQueryListener(LibriVoxApplication app, IabHelper iabHelper) {
        this.app = app;
        this.iabHelper = iabHelper;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            if (result.getResponse() != 3) {
                // response 3 is not reported
                new BookCatalog(app).reportMessage(
                        "Startup: Failed to initialize IAB " + result,
                        "iab-error");
                Log.e("LibriVox", "Problem setting up In-app Billing: " + result);
            }
        } else {
            try {
                iabHelper.queryInventoryAsync(new
                        InventoryListener(this));
            } catch (PurchaseException e) {
                // The message embeds the setup result, which was a success on this branch; the
                // thrown exception carries the actual failure.
                new BookCatalog(app).reportErrorAsync(
                        "Startup: Unable to query inventory: " + result,
                        e, "iab-error");
                Log.e("LibriVox", "Unable to query inventory", e);
            }
        }
        // Reached on every path, including after a failed setup and right after the query has been
        // started.
        iabHelper.dispose();

    }
}
