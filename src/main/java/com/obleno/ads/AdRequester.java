package com.obleno.ads;

import com.sdk.settings.ads.listener.DataListener;

/**
 * AdRequester is the entry point for requesting ads.
 * 
 * 
 */
public interface AdRequester {

    /**
     * Request an ad, parameters like the zone are defined in the {@link AdRequest}. Once the ad
     * information is loaded, callback interface {@link DataListener} will be triggered.
     * 
     * @param parameters
     *            parameters like zone etc. to request ad.
     * @param listener
     *            receives loaded ads.
     */
    void requestAd(AdRequest parameters, DataListener listener);
}
