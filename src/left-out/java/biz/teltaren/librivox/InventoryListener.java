/*
 * Reads the result of the inventory query started at startup. When the query succeeds and the
 * inventory holds the "no_ads" purchase, it sets the "ads_disabled" preference to true; a failed
 * query is reported through BookCatalog and logged instead.
 */
package biz.teltaren.librivox;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import biz.teltaren.librivox.support.billing.IabResult;
import biz.teltaren.librivox.support.billing.Inventory;
import biz.teltaren.librivox.support.billing.QueryInventoryFinishedListener;

/**
 * Check the inventory for a previous ad-removal purchase
 */
class InventoryListener implements QueryInventoryFinishedListener {
    /**
     * Creator of this listener; only its app field is used here, both for reporting and for
     * reaching the default preferences.
     */
    final InventoryQueryListener parent;
    InventoryListener(InventoryQueryListener parent) {
        this.parent = parent;
    }
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory i) {
        if (result.isFailure()) {
            new BookCatalog(parent.app).reportMessage(
                    "Startup: Unable to retrieve purchased list: " + result,
                    "iab-error");
            Log.e("LibriVox", "Unable to retrieve purchased list: " + result);
        } else if (i.hasPurchase("no_ads")) {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(parent.app.getApplicationContext());
            SharedPreferences.Editor ed = prefs.edit();
            // The flag is only ever set to true here, never cleared, so a query without the
            // purchase leaves an earlier true value in place.
            ed.putBoolean("ads_disabled", true);
            ed.apply();
        }
    }
}
