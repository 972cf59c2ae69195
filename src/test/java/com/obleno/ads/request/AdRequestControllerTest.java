/*
 * Runs the ad SDK end to end under Robolectric against two local HTTP servers, one for settings,
 * media and pixels and one standing in for the ad host. The before-hook starts both servers and
 * initialises the SDK only while adHost is still null, and sets AdConstants.sessionId before every
 * test; the after-hook clears it again. Each test asks for an ad through request, which pumps the
 * main looper until the listener answers, then checks the URL the ad host saw, the parsed ad and
 * the pixels that tracking fires.
 */
package com.obleno.ads.request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.obleno.ads.AdConstants;
import com.obleno.ads.AdData;
import com.obleno.ads.AdRequest;
import com.renbezo.core.ads.tracking.TrackingEvent;
import com.sdk.settings.AdSdk;
import com.sdk.settings.Endpoint;
import com.sdk.settings.LocalAdServer;
import com.sdk.settings.SdkError;
import com.sdk.settings.ads.listener.DataListener;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRequestControllerTest {
    /** Settings, media and tracking pixels. */
    private static LocalAdServer pixels;
    /** The ad host, reached through the loader's HTTP proxy hook on 127.0.0.1:8888. */
    private static LocalAdServer adHost;

    @Before
    public void initSdkOnce() throws Exception {
        // The servers live in static fields, so a later test reuses them; a second server on port
        // 8888 would fail to bind.
        if (adHost == null) { // AdSdk is a process singleton
            // Port 0 lets the system choose a free port, which host() reads back.
            pixels = new LocalAdServer(0);
            adHost = new LocalAdServer(8888);
            Endpoint endpoint = Endpoint.forUrl(pixels.host());
            assertTrue(AdSdk.init(RuntimeEnvironment.getApplication(), "client", "player", endpoint, null));
            // Settings were asked of the local server; ad requests need an ad host name, which
            // the proxy hook answers without a name lookup.
            endpoint.url = "ads.obleno.com";
        }
        AdConstants.sessionId = "127.0.0.1";
    }

    @After
    public void dropProxy() {
        // Cleared so the value does not carry into other tests.
        AdConstants.sessionId = null;
    }

    private static AdRequest appRequest() {
        AdRequest request = new AdRequest();
        request.zoneId = "1";
        request.companionZones = "2";
        request.referrer = "http://librivoxAndroidApp";
        request.customParams = "aw_0_pgenre=talk";
        return request;
    }

    /** Requests an ad as the app does; returns the AdData or SdkError delivered on the main thread. */
    private static Object request(AdRequest request) throws InterruptedException {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals.
        Object[] result = new Object[1];
        AdSdk.obtainListenerId2().requestAd(request, new DataListener() {
            public void onDataReady(AdData adData) {
                result[0] = adData;
            }

            public void onDataFailed(SdkError error) {
                result[0] = error;
            }
        });
        // Results are delivered on the main thread, so the looper must be idled for them to run;
        // at most 1000 × 10 ms, about 10 s, after which null is returned.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    @Test
    public void requestsAnAdAndTracksItsPlayback() throws Exception {
        // HOST in the VAST file becomes the pixel server's address, so media and tracking URLs
        // point there.
        adHost.serve("/www/delivery/swfIndex.php", LocalAdServer.vast("inline.xml", pixels.host()));

        // A cast to AdData, so an SdkError answer fails the test here.
        AdData ad = (AdData) request(appRequest());
        // The newest URI the ad host recorded is the ad request just made.
        String url = adHost.requests.get(adHost.requests.size() - 1);
        assertTrue(url, url.startsWith("http://ads.obleno.com/www/delivery/swfIndex.php?reqType=AdsSetup&protocolVersion=2.0&componentVersion=SDK_3.2.9"));
        assertTrue(url, url.contains("&zoneId=1&companionZones=2&referrer=http%3A%2F%2FlibrivoxAndroidApp&aw_0_pgenre=talk&sessionId="));
        assertTrue(url, url.contains("&playerId=player&") && url.endsWith("&suppstatus=LOC_NOI-SON_NOI"));
        assertEquals("http://" + pixels.host() + "/ad.mp3", ad.media.url);
        assertEquals(8, ad.duration);

        AdSdk.track(ad);
        // Advances the main looper's clock by 8 s, the ad's duration, so callbacks scheduled
        // during playback run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        for (String pixel : new String[] {"/imp?cb=", "/imp2", "/creativeView", "/start", "/custom-start",
                "/firstQuartile", "/midpoint", "/thirdQuartile", "/complete"}) {
            // Polls, since pixel requests may arrive after the looper has been idled.
            assertTrue(pixel + " in " + pixels.requests, pixels.await(pixel));
        }
        // No pixel URL may still hold the literal CACHEBUSTING macro.
        assertFalse(pixels.requests.toString(), pixels.requests.toString().contains("CACHEBUSTING"));

        // An impression is tracked once per ad.
        Thread again = new Thread(() -> ad.getTracking().trackImpression(new TrackingEvent("AdImpression")));
        // A second impression from another thread, joined before counting, must not fire /imp2
        // again.
        again.start();
        again.join();
        assertEquals(1, pixels.count("/imp2"));
    }

    @Test
    public void failedRequestReportsAnError() throws Exception {
        // With no body set, the ad path answers 404.
        adHost.serve("/www/delivery/swfIndex.php", null);
        assertTrue(request(appRequest()) instanceof SdkError);
    }
}
