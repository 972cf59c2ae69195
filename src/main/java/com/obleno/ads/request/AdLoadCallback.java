/*
 * Turns a finished VAST load into the controller's list of ad records. On completion it reads each
 * loaded ad for the controller's request parameters, copies media, duration and URL fields into a
 * new AdData, wraps tracking lists in a TrackingManager and appends the record to controller.ads.
 * On error the list stays null. sendAdRequest creates this callback before loading and returns the
 * list afterwards.
 */
package com.obleno.ads.request;

import com.obleno.ads.AdData;
import com.renbezo.core.ads.tracking.TrackingData;
import com.renbezo.core.ads.tracking.TrackingManager;
import com.ads.core.vast.ad.AdListener;
import com.alritro.creative.model.VastAdData;
import com.sdk.log.Logger;

import java.util.ArrayList;

class AdLoadCallback implements AdListener {
    final AdRequestController controller;

    AdLoadCallback(final AdRequestController controller) {
        this.controller = controller;
    }

    @Override
    public void onAdRequestCompleted() {
        // Cleared first, so a missing result, a null ad list or an empty one all leave ads null,
        // which AdRequestTask reports as a failed request.
        controller.ads = null;
        if ((controller.adClient.getResult() != null) && (controller.adClient.getResult().getAds(controller.requestParams) != null)) {
            int length = controller.adClient.getResult().getAds(controller.requestParams).size();

            // The list is created only when at least one ad exists, so ads is either null or
            // non-empty, never an empty list.
            if (length > 0) {
                controller.ads = new ArrayList();
                for (int idx = 0; idx < length; ++idx) {
                    final AdData adData = new AdData();
                    Logger.verbose("adResponseCompleted() length: " + length);

                    // Each field reads the loader result again and casts entry idx to VastAdData,
                    // so every entry must be of that type or the cast throws.
                    adData.media = ((VastAdData) controller.adClient.getResult().getAds(controller.requestParams).get(idx)).adInline.mediaFile;
                    adData.duration = ((VastAdData) controller.adClient.getResult().getAds(controller.requestParams).get(idx)).adInline.duration;

                    // Defaults to an empty string, so clickUrl and the adId copied from it are
                    // never null; the first list entry replaces it only when that list is
                    // non-empty.
                    adData.clickUrl = "";
                    if (((VastAdData) controller.adClient.getResult().getAds(controller.requestParams).get(idx)).adInline.impressionUrls.size() > 0) {
                        adData.clickUrl = ((String) ((VastAdData) controller.adClient.getResult().getAds(controller.requestParams).get(idx)).adInline.impressionUrls
                                .get(0));
                    }
                    adData.adType = ((VastAdData) controller.adClient.getResult().getAds(controller.requestParams).get(idx)).clickThroughUrl;

                    final TrackingData trackingData = new TrackingData();
                    trackingData.adId = adData.clickUrl;
                    trackingData.clickThroughs = ((VastAdData) controller.adClient.getResult().getAds(controller.requestParams).get(idx)).adInline.errorUrls;
                    trackingData.customClicks = ((VastAdData) controller.adClient.getResult().getAds(controller.requestParams).get(idx)).adInline.customClicks;
                    trackingData.errors = new ArrayList();

                    trackingData.eTagImpressions = ((VastAdData) controller.adClient.getResult().getAds(controller.requestParams).get(idx)).companions;

                    trackingData.impressions = ((VastAdData) controller.adClient.getResult().getAds(controller.requestParams).get(idx)).errorUrls;

                    trackingData.trackingEvents = ((VastAdData) controller.adClient.getResult().getAds(controller.requestParams).get(idx)).adInline.trackingEvents;

                    Logger.verbose((Object) ("The impression tracking url =" + trackingData.impressions));

                    // Each AdData gets its own TrackingManager, which trackEvent later uses to
                    // fire this ad's tracking calls.
                    adData.setTracking(new TrackingManager(trackingData));

                    controller.ads.add(adData);
                }
            }
        }
    }

    @Override
    public void onError(String error) {
        controller.ads = null;
    }
}
