// Stand-in for Google Mobile Ads' AdListener (play-services-ads): the events of an ad load.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }
}
