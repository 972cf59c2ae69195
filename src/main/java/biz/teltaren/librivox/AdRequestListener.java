/*
 * Receives the outcome of an ad data request. On success it loads the returned media URL into the
 * controller's player and starts asynchronous preparation. On failure it hands the player back to
 * the player service's completion handler and hides the companion ad. Both paths then clear the
 * controller's player and service references, so after either callback the controller holds
 * neither.
 */
package biz.teltaren.librivox;

import android.net.Uri;
import android.util.Log;

import com.obleno.ads.AdData;
import com.sdk.settings.AdSdk;
import com.sdk.settings.SdkError;
import com.sdk.settings.ads.listener.DataListener;

import java.io.IOException;

/**
 * Handles listener callbacks when the ad request finishes.
 */
class AdRequestListener implements DataListener {

    /**
     * The controller whose player, service and companion ad the callbacks act on; the controller's
     * own adPlayer field is the player being loaded, not this listener's field.
     */
    final AdController adPlayer;

    AdRequestListener(AdController player) {
        adPlayer = player;
    }

    @Override
    public void onDataFailed(SdkError sdkError) {
        Log.e("LibriVox Obleno", "Error requesting ad: " + sdkError);
        // Runs before the references are cleared below, because both the service and the player
        // are read here.
        adPlayer.playerService.onCompletion(adPlayer.adPlayer);
        adPlayer.adPlayer = null;
        adPlayer.playerService = null;
        adPlayer.hideCompanionAd();
    }

    @Override
    public void onDataReady(AdData adData) {
        Uri newSource = Uri.parse(adData.media.url);
        try {
            adPlayer.adPlayer.reset();
            adPlayer.adPlayer.setDataSource(adPlayer.app, newSource);
            // This count is static, so one assignment applies to every controller.
            AdController.adSkipCount = 1;
            adPlayer.adPlayer.prepareAsync();
            AdSdk.track(adData);
        } catch (IOException|IllegalStateException e) {
            Log.e("LibriVox Obleno", "Unable to set data source", e);
            onDataFailed((SdkError) null); // Call service's onComplete
        }
        // Runs on both the success and the failure path; on failure onDataFailed has already set
        // these to null.
        adPlayer.adPlayer = null;
        adPlayer.playerService = null;
        adPlayer.analytics.logEvent("obleno_play", null);
    }
}
