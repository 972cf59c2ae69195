package com.sdk.settings.ads.listener;

import com.obleno.ads.AdData;
import com.sdk.settings.SdkError;

/**
 * Receives the outcome of an ad request, on the thread that made the request.
 */
public interface DataListener {
    void onDataReady(AdData adData);

    void onDataFailed(SdkError error);
}
