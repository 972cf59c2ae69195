package biz.teltaren.librivox.support.billing;

/**
 * Told once IabHelper.startSetup has bound the billing service, or failed to.
 */
public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
