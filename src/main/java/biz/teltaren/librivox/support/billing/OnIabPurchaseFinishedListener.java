package biz.teltaren.librivox.support.billing;

/**
 * Told how a purchase started by IabHelper.launchPurchaseFlow ended; the purchase is null unless
 * the result is a success.
 */
public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
}
