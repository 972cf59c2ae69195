package biz.teltaren.librivox;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * Handles listener callbacks when the ad request finishes.
 */
class AdRequestListener implements com.b.c.d.g.a_2 {

    final AdController adPlayer;

    AdRequestListener(AdController player) {
        adPlayer = player;
    }

    /**
     * Request failed: tell the player service the ad is done so normal playback resumes, then drop
     * references and hide the companion.
     */
    @Override
    public void a(com.b.c.j sdkError) {
        Log.e("LibriVox Obleno", "Error requesting ad: " + sdkError);
        adPlayer.playerService.onCompletion(adPlayer.adPlayer);
        adPlayer.adPlayer = null;
        adPlayer.playerService = null;
        adPlayer.hideCompanionAd();
    }

    /**
     * Ad arrived: point the player at the ad's URL and start async preparation; playback starts
     * once preparation finishes.
     */
    @Override
    public void a(com.b.c.d.b_2 adData) {
        Uri newSource = Uri.parse(adData.a.j);
        try {
            adPlayer.adPlayer.reset();
            adPlayer.adPlayer.setDataSource(adPlayer.app, newSource);
            AdController.adSkipCount = adPlayer.adPlayer.getAudioSessionId();
            adPlayer.adPlayer.prepareAsync();
            com.b.c.f.a(adData);
        } catch (IOException|IllegalStateException e) {
            Log.e("LibriVox Obleno", "Unable to set data source", e);
            a((com.b.c.j) null); // Call service's onComplete
        }
        // References are dropped on both paths, so each listener serves one request only.
        adPlayer.adPlayer = null;
        adPlayer.playerService = null;
        adPlayer.analytics.logEvent("obleno_play", null);
    }
}
