package biz.teltaren.librivox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obleno.ads.AdRequest;
import com.sdk.settings.AdSdk;
import com.sdk.settings.Endpoint;
import com.sdk.settings.SdkConfig;
import com.sdk.settings.companion.CompanionSettings;

import biz.teltaren.librivox.book.BookBase;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Plays audio ads if playing a book and the ad timing is appropriate.
 */
public class AdController implements AdHandler {

    private static boolean adInitialized = false;

    /**
     * When nonzero, the next ad request is skipped and this count is reset.
     */
    static int adSkipCount = 0;
    private static Map genreMap;
    LibriVoxApplication app;
    FirebaseAnalytics analytics;

    MediaPlayer adPlayer;
    LocalAudioService playerService;

    static {
        // Maps the book's genre strings to targeting tags. Keys must match exactly, including
        // case.
        Map map = new HashMap<String, String>(12);
        map.put("Christian Fiction", "religious");
        map.put("Christianity - Biographies", "religious");
        map.put("Christianity - Commentary", "religious");
        map.put("Christianity - Other", "religious");
        map.put("Comedy", "comedy");
        map.put("Humor (Fiction)", "comedy");
        map.put("Humor", "comedy");
        map.put("Religion", "religious");
        map.put("Religious Fiction", "religious");
        map.put("Spirituality", "religious");
        map.put("Sports & Recreation", "sports");
        map.put("Sports Fiction", "sports");
        genreMap = Collections.unmodifiableMap(map);
    }

    AdController(LibriVoxApplication app) {
        this.app = app;
        this.analytics = FirebaseAnalytics.getInstance(app);
    }

    /**
     * Handle a call from the audio service, requesting that we start an ad when a book starts playing.
     * Return true if ad started.
     */
    @Override
    public boolean handleAdRequest(LocalAudioService playerService, MediaPlayer mediaPlayer, BookBase book) {
        // A nonzero skip count makes this one request skip the ad and hides any companion ad.
        // Later requests go through the normal checks again.
        if (adSkipCount != 0) {
            adSkipCount = 0;
            hideCompanionAd();
            return false;
        }

        if (EasyTracker.getInstance(app) == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if (!prefs.getBoolean("play_audio_ads", false)) {
            return false;
        }

        /* Display an audio ad if
         *  1) Playback started at least audio_ad_delay seconds ago
         *  2) Previous ad played longer than audio_ad_interval ago
         *  3) No audio ad currently playing
         *  4) ObleNo SDK initialized
         */
        long now = System.currentTimeMillis() / 1000L;

        long adDelay = prefs.getLong("audio_ad_delay", 300);
        long playStart = prefs.getLong("playback_start", 0);
        // Times are in whole seconds since the epoch. With the default delay of 300 and playback
        // started at 1000, no ad is requested before 1300. A missing playback_start reads as 0, so
        // this check passes.
        if (now - playStart < adDelay) {
            return false;
        }

        long adInterval = prefs.getLong("audio_ad_interval", 300);
        long previousAd = prefs.getLong("audio_ad_last", 0);
        // A missing audio_ad_last reads as 0, so the first request passes this check. A later one
        // must wait audio_ad_interval seconds, 300 by default.
        if (now - previousAd < adInterval) {
            return false;
        }

        // adPlayer being non-null marks an ad as still in progress, so overlapping requests are
        // refused.
        if (adPlayer != null) {
            Log.e("LibriVox Obleno", "Audio ad requested before completion of prior ad");
            return false;
        }

        // This is a valid ad request, save player for use later
        adPlayer = mediaPlayer;
        this.playerService = playerService;
        if (!initAdSdk(app)) {
            Log.e("LibriVox Obleno", "Unable to initialize Obleno SDK");
            adPlayer = null;
            return false;
        }

        playerService.applyAdGain();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(
                "biz.teltaren.librivox.show_companion_ad"));

        // Request an ad
        AdRequest adRequest = new AdRequest();
        adRequest.zoneId = "1";
        adRequest.referrer = "http://librivoxAndroidApp";
        adRequest.companionZones = "2";
        adRequest.customParams = buildAdTargeting(book);

        AdSdk.obtainListenerId2()
                .requestAd(adRequest, new AdRequestListener(this));
        // The last-ad time is written only once the request is actually sent, so refused or failed
        // requests do not restart the interval.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("audio_ad_last", now);
        editor.apply();

        analytics.logEvent("obleno_request", null);

        return  true;
    }

    /**
     * Initialize the Obleno SDK. Return true if ads are usable.
     * @param  app Application instance.
     */
    static boolean initAdSdk(LibriVoxApplication app) {
        // Init is tried until it succeeds once. After that the cached true is returned without
        // calling the SDK again.
        if (!adInitialized) {
            adInitialized = AdSdk.init(app,
                    "YOUR_OBLENO_PUBLISHER_ID",
                    "YOUR_OBLENO_PLAYER_ID",
                    Endpoint.forUrl("deliveryengine.librivox.obleno.com"),
                    new SdkConfig());
            if (adInitialized) {
                CompanionSettings laCS = new CompanionSettings();
                laCS.adTag = "2";
                laCS.contextual = false;
                AdSdk.submitEvent(laCS);
            }
        }
        return adInitialized;
    }

    /**
     * Notify the activity to hide the companion ad
     */
    final void hideCompanionAd() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(
                "biz.teltaren.librivox.hide_companion_ad"));
    }

    /**
     * Map a book's related books into a collection of ObleNo genre IDs
     * @param book book to map
     * @return collection of genre tags
     */
    private static Collection mapGenres(BookBase book) {
        if (book == null) return Collections.emptyList();
        Collection genreStrings = book.getRelatedBooks();
        if (genreStrings == null) return Collections.emptyList();
        Set genres = new HashSet();
        // Genres that are not in genreMap are dropped. The set collapses duplicates, so "Comedy"
        // and "Humor" both give one "comedy".
        for (String genreString: (Collection<String>) genreStrings) {
            String genre = (String) genreMap.get(genreString);
            if (genre != null) {
                genres.add(genre);
            }
        }
        return genres;
    }

    /**
     * Build targeting string based on the provided book
     * @param book book to be targeted
     * @return ad targeting string
     */
    public static String buildAdTargeting(BookBase book) {
        StringBuilder sb = new StringBuilder();
        // 'talk' is always first. For a comedy book the result is aw_0_pgenre=['talk','comedy'],
        // and with no mapped genres it is aw_0_pgenre=['talk'].
        sb.append("aw_0_pgenre=['talk'");
        for (String genre: (Collection<String>) mapGenres(book)) {
            sb.append(",'").append(genre).append('\'');
        }
        sb.append(']');
        return sb.toString();
    }
}
