/*
 * Runs after the billing helper created by PurchaseClickListener finishes setup. On failure it
 * shows a payment-failure toast, reports the result and logs it. On success it launches the
 * purchase flow for "no_ads" with a PurchaseFinishedListener built from this object, which reaches
 * the activity through listener.listener.
 */
package biz.teltaren.librivox;

import android.util.Log;
import android.widget.Toast;

import biz.teltaren.librivox.support.billing.IabResult;
import biz.teltaren.librivox.support.billing.OnIabSetupFinishedListener;

/**
 * Listener for finishing setup of IAB client in response to user click on
 * play-ad-free menu item.
 */
class IabSetupListener implements OnIabSetupFinishedListener {
    /**
     * Gives access to the activity, whose iabHelper field was assigned just before setup started.
     */
    final PurchaseClickListener listener;
    IabSetupListener(PurchaseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            Toast.makeText(listener.activity,
                    listener.activity.getString(R.string.payment_confirmation_fail),
                    Toast.LENGTH_LONG).show();
            new BookCatalog(listener.activity).reportMessage(
                    "Failed to initialize IAB " + result,
                    "iab-error");
            Log.e("LibriVox", "Problem setting up In-app Billing: " + result);
        } else {
            try {
                listener.activity.iabHelper.launchPurchaseFlow(listener.activity,
                        "no_ads", 10001,
                        new PurchaseFinishedListener(this),
                        "Payload String");
            } catch (Exception e) {
                // Any exception from launching the flow, not only billing ones, ends in the same
                // toast and report.
                Toast.makeText(listener.activity,
                        listener.activity.getString(R.string.payment_confirmation_fail),
                        Toast.LENGTH_LONG).show();
                // Uses the static reportError, so no BookCatalog instance is built on this path.
                BookCatalog.reportError(e, "Failed to initialize IAB " + result,
                        "iab-error");
            }
        }
    }
}
