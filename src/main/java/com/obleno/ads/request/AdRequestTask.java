/*
 * Runs one ad request and reports its outcome to a DataListener. execute calls buildAndRequestAds
 * and keeps the first ad in adData; deliver then calls onDataReady with it, or onDataFailed when
 * it is null, so deliver must follow execute.
 */
package com.obleno.ads.request;

import com.sdk.settings.SdkError;
import com.obleno.ads.AdData;
import com.obleno.ads.AdRequest;
import com.sdk.settings.ads.listener.DataListener;
import com.sdk.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class AdRequestTask implements AdTask {
    final AdRequestController controller;
    final AdRequest adRequest;
    final DataListener listener;
    /**
     * Carries the result from execute to deliver; null means failure.
     */
    private AdData adData;

    AdRequestTask(final AdRequestController controller, final AdRequest adRequest, final DataListener listener) {
        this.controller = controller;
        this.adRequest = adRequest;
        this.listener = listener;
    }

    @Override
    public void execute() {
        Logger.verbose("adRequestObject " + adRequest);
        try {

            // A null list makes ads.get(0) throw NullPointerException, caught below, so a rejected
            // or empty request ends in onDataFailed; a non-null list always has an entry at index
            // 0.
            final ArrayList ads = controller.buildAndRequestAds(adRequest, controller.context);
            adData = (AdData) ads.get(0);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            adData = null;
        } catch (SecurityException e) {
            e.printStackTrace();
            adData = null;

        } catch (final NullPointerException e) {
            e.printStackTrace();
            adData = null;
        } catch (UnsupportedEncodingException e) {

            // Here adData is not assigned and keeps its previous value, null on a fresh task.
            e.printStackTrace();
            controller.ads = null;
        }
    }

    @Override
    public void deliver() {
        if (adData != null)
            listener.onDataReady(adData);
        else
            listener.onDataFailed(new SdkError("no response from the ad request: the request timed out or host unreachable, etc"));
    }
}
