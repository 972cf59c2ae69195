/*
 * Handles the outcome of the ad-free purchase flow. A failure shows a toast, is reported and is
 * logged, unless the response is -1005. A successful "no_ads" purchase sets the "ads_disabled"
 * preference and restarts the activity in a fresh task. The activity is reached through
 * IabSetupListener and its PurchaseClickListener.
 */
package biz.teltaren.librivox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import biz.teltaren.librivox.support.billing.IabResult;
import biz.teltaren.librivox.support.billing.OnIabPurchaseFinishedListener;
import biz.teltaren.librivox.support.billing.Purchase;

/**
 * Handle the listener task when the user has confirmed the purchase
 */
class PurchaseFinishedListener implements OnIabPurchaseFinishedListener {
    /**
     * Two levels up, listener.listener.activity is the activity the purchase was started from.
     */
    final IabSetupListener listener;
    PurchaseFinishedListener(IabSetupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isFailure()) {
            // error purchasing
            if (result.getResponse() != -1005) {
                Toast.makeText(listener.listener.activity,
                        listener.listener.activity.getString(R.string.payment_confirmation_fail),
                        Toast.LENGTH_LONG).show();
                new BookCatalog(listener.listener.activity).reportMessage(
                        "LibriVoxActivity: " + result,
                "iab-error");
                Log.w("LibriVox", "Error purchasing: " + result);
            }
            return;
        } else if (purchase.getSku().equals("no_ads")) {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(listener.listener.activity);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("ads_disabled", true);
            // apply writes to disk asynchronously, but the in-memory preferences already hold true
            // when the activity restarts.
            ed.apply();
            // restart activity
            Intent i = listener.listener.activity.getIntent();
            // CLEAR_TASK with NEW_TASK removes the existing task before the activity starts again.
            // setFlags also replaces any flags the original intent carried.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Finishing first does not stop the finishing activity from serving as the context for
            // startActivity.
            listener.listener.activity.finish();
            listener.listener.activity.startActivity(i);
        }
    }
};
