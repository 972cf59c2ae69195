/*
 * Requests ads over HTTP and times the tracking of a played ad. requestAd starts a daemon thread
 * running an AdRequestTask, which calls buildAndRequestAds; that method checks the request, builds
 * the delivery URL with a stored session id and loads it through a VastLoader whose AdLoadCallback
 * fills the ads field. startTracking posts five timed tasks on a main-thread Handler; each calls
 * trackEvent, removes itself through removeScheduledTask and reports an AdEvent through
 * notifyListener. The scheduled task list and the session flag are static, so all controllers
 * share them.
 */
package com.obleno.ads.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sdk.settings.AdEvent;
import com.sdk.settings.AdEventListener;
import com.sdk.settings.AdSdk;
import com.sdk.settings.Endpoint;
import com.sdk.settings.EventListener;
import com.sdk.settings.LogLevel;
import com.sdk.settings.PlaybackClock;
import com.obleno.ads.AdData;
import com.obleno.ads.AdRequest;
import com.obleno.ads.AdRequester;
import com.sdk.settings.ads.listener.DataListener;
import com.renbezo.core.ads.refresh.RefreshTask;
import com.renbezo.core.ads.tracking.AdStateInfo;
import com.renbezo.core.ads.tracking.TrackingEvent;
import com.renbezo.core.ads.tracking.TrackingManager;
import com.alritro.ad.model.AdList;
import com.alritro.loader.VastLoader;
import com.sdk.log.Logger;
import com.sdk.log.SdkLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

public class AdRequestController implements AdRequester {
    /**
     * Static, so one list serves every controller: reset empties it for all of them, and each task
     * removes its own entry once it has run.
     */
    private static ArrayList<DelayedRunnable> scheduledTasks = new ArrayList<>();
    /**
     * Set by sendAdRequest to hold one placeholder entry; AdLoadCallback passes it to getAds to
     * read the loaded ads.
     */
    AdList requestParams;
    Context context;
    /**
     * Written by AdLoadCallback: null on error or when nothing loaded, otherwise a non-empty list
     * of AdData.
     */
    ArrayList ads;
    /**
     * Replaced by a new loader on each sendAdRequest call, so the callback reads the latest load.
     */
    VastLoader adClient;
    private Thread requestThread;
    private String pendingUrl;
    private String sessionId;
    private EventListener eventDispatcher;
    private PlaybackClock currentAd;
    private long startTime;
    private long lastEventTime;
    private Handler handler;
    private volatile boolean stopped;
    /**
     * Static and set to false by every constructor, so the first resolveSessionId call after any
     * controller is created stores a fresh session id instead of reusing the stored one.
     */
    private static boolean sessionInitialized = false;

    public AdRequestController(Context context) {
        this.pendingUrl = "";
        this.sessionId = "";
        this.eventDispatcher = null;
        this.currentAd = null;
        // Bound to the main looper, so every tracking task posted by startTracking runs on the
        // main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.stopped = false;

        sessionInitialized = false;
        this.context = context;
    }

    /**
     * Returns the session id for the request URL and keeps it, with the time it was last used, in
     * two shared-preference files. A candidate is built on each call from the current milliseconds
     * followed by a random number from 0 to 999, so millis 5000 and random 42 give "500042". The
     * first call after construction stores the candidate; later calls reuse the stored id and
     * refresh its time, storing the candidate only when no id was stored.
     */
    private String resolveSessionId(final Context _context) {
        String _sessionIdRet = "";

        sessionId = "" + System.currentTimeMillis() + new Random().nextInt(1000);

        SharedPreferences sharedPref = _context.getSharedPreferences("OblenoSessionId", 0);
        SharedPreferences sharedPref2 = _context.getSharedPreferences("OblenoTimeId", 0);
        // Defaults to now when no time is stored; diff is only logged and does not affect which id
        // is chosen.
        long _sessionTime = sharedPref2.getLong("OblenoTimeId", System.currentTimeMillis());
        long diff = System.currentTimeMillis() - _sessionTime;
        Logger.debug("_sessionTime=" + _sessionTime);
        Logger.debug("System.currentTimeMillis()=" + System.currentTimeMillis());
        Logger.debug("diff=" + diff);

        if (!sessionInitialized) {
            Logger.debug("_sessionId generate new vaue");
            // 1. write new value (for the first time)
            SharedPreferences.Editor editor = sharedPref.edit();
            // Each key is removed and committed before the new value is put and committed; commit
            // writes synchronously, so the value is persisted when the call returns.
            editor.remove("OblenoSessionId");
            editor.commit();
            editor.putString("OblenoSessionId", sessionId);
            editor.commit();

            SharedPreferences.Editor editor2 = sharedPref2.edit();
            editor2.remove("OblenoTimeId");
            editor2.commit();
            editor2.putLong("OblenoTimeId", System.currentTimeMillis());
            editor2.commit();
            sessionInitialized = true;
        } else {
            // The candidate is the read default, so a missing stored id reads back equal to it and
            // takes the else branch, which stores the candidate; any stored id differs from a
            // freshly built candidate.
            Logger.debug("_sessionId read last value");
            // 1. read last value
            String _sessionIdRead = sharedPref.getString("OblenoSessionId", sessionId);

            // another sessionId is stored ---> we use the last sessionId and refresh its time
            if (!_sessionIdRead.equals(sessionId)) {
                // The stored id is adopted unchanged; only its time entry is rewritten.
                sessionId = _sessionIdRead;
                Logger.debug("we use the last sessionId:" + sessionId);
                long _currentTimeMillis = System.currentTimeMillis();
                Logger.debug("we update the currentTimeMillis:" + _currentTimeMillis);

                SharedPreferences.Editor editor4 = sharedPref2.edit();
                editor4.remove("OblenoTimeId");
                editor4.commit();
                editor4.putLong("OblenoTimeId", _currentTimeMillis);
                editor4.commit();

            }
            else {
                Logger.debug("_sessionId write new vaue");

                // 2. write the last current value
                SharedPreferences.Editor editor3 = sharedPref.edit();
                editor3.remove("OblenoSessionId");
                editor3.commit();
                editor3.putString("OblenoSessionId", sessionId);
                editor3.commit();

                SharedPreferences.Editor editor4 = sharedPref2.edit();
                editor4.remove("OblenoTimeId");
                editor4.commit();
                editor4.putLong("OblenoTimeId", System.currentTimeMillis());
                editor4.commit();
            }
        }

        _sessionIdRet = sessionId;
        return _sessionIdRet;
    }

    ArrayList buildAndRequestAds(final AdRequest adRequestObject, final Context context)
            throws UnsupportedEncodingException {
        Logger.info("requestAd");

        String requestUrl = "";
        Endpoint endpoint = null;
        ArrayList ads = null;

        if (adRequestObject.referrer != null) {
            if (adRequestObject.referrer.indexOf("http://") != -1 || adRequestObject.referrer.indexOf("https://") != -1) {
                // A zone id or zone alias counts as present only when it is non-null and non-empty.
                if ((adRequestObject.zoneId != null) && (!adRequestObject.zoneId.isEmpty())
                        || ((adRequestObject.zoneAlias != null) && (!adRequestObject.zoneAlias.isEmpty()))) {

                    endpoint = AdSdk.getEndpoint();

                    // The host must contain ".obleno.com", or no request is made and the result
                    // is null.
                    if ((endpoint.url != null) && (endpoint.url != "") && endpoint.url.indexOf(".obleno.com") != -1) {
                        requestUrl = endpoint.getScheme() + "://";

                        // The encoded host is followed by the fixed delivery path and setup
                        // parameters; every later parameter ends with "&" so the next can be
                        // appended directly.
                        requestUrl = requestUrl.concat(URLEncoder.encode(endpoint.url, "UTF8")
                                + "/www/delivery/swfIndex.php?reqType=AdsSetup"
                                + "&protocolVersion=" + adRequestObject.protocolVersion + "&componentVersion="
                                + "SDK_" + URLEncoder.encode(AdSdk.getVersion(), "UTF-8"));

                        if ((adRequestObject.zoneId != null) && (!adRequestObject.zoneId.isEmpty()))
                            requestUrl = requestUrl.concat("&" + "zoneId" + "="
                                    + URLEncoder.encode(adRequestObject.zoneId, "UTF8") + "&");

                        if ((adRequestObject.zoneAlias != null) && (!adRequestObject.zoneAlias.isEmpty())) {
                            // The leading "&" is added only when no zone id was written, since
                            // that part already supplies one: zone id "5" with alias "a" gives
                            // "&zoneId=5&zone_alias=a&", alias "a" alone gives "&zone_alias=a&".
                            if (((adRequestObject.zoneId != null) && (!adRequestObject.zoneId.isEmpty())) == false) {
                                requestUrl = requestUrl.concat("&");
                            }
                            requestUrl = requestUrl.concat("zone_alias" + "="
                                    + URLEncoder.encode(adRequestObject.zoneAlias, "UTF8") + "&");
                        }

                        if (!adRequestObject.companionZones.equals(""))
                            requestUrl = requestUrl.concat("companionZones" + "="
                                    + URLEncoder.encode(adRequestObject.companionZones, "UTF8") + "&");

                        requestUrl = requestUrl.concat("referrer" + "="
                                + URLEncoder.encode(adRequestObject.referrer, "UTF8") + "&");

                        if (!adRequestObject.tags.equals(""))
                            requestUrl = requestUrl.concat("tagsArray" + "="
                                    + URLEncoder.encode(adRequestObject.tags, "UTF8") + "&");

                        // Appended as given, without encoding, so it must already be a valid query
                        // fragment such as "k=v".
                        if ((adRequestObject.customParams != null) && (!adRequestObject.customParams.equals("")))
                            requestUrl = requestUrl.concat(adRequestObject.customParams + "&");

                        if (adRequestObject.duration != 0)
                            requestUrl = requestUrl.concat("duration" + "="
                                    + URLEncoder.encode(String.valueOf(adRequestObject.duration), "UTF8") + "&");

                        // Besides returning the id, resolveSessionId writes it and its time to
                        // shared preferences.
                        requestUrl = requestUrl.concat("sessionId" + "="
                                + resolveSessionId(this.context) + "&");

                        // Cache buster: current milliseconds followed directly by a random number
                        // from 0 to 99; it is the only parameter without a trailing "&".
                        requestUrl = requestUrl.concat("cb=" + System.currentTimeMillis()
                                + new Random().nextInt(100));

                        requestUrl = AdSdk.getUrl(requestUrl);
                        Logger.info(AdSdk.getVersion() + " ad Request requestUrl=" + requestUrl);

                        ads = sendAdRequest(requestUrl, adRequestObject.timeout);

                    }
                }
            }
        }
        return ads;
    }

    /**
     * Clears ads, sets up a new VastLoader with a fresh callback and the request timeout, starts
     * the load and returns whatever the callback has stored in ads by the time loadUrl returns.
     */
    private ArrayList sendAdRequest(final String url, final int timeout) {
        Logger.info("request ad url=" + url);

        ads = null;
        final AdLoadCallback callback = new AdLoadCallback(this);

        // The callback reads results for these parameters, so they must be set before loadUrl
        // starts.
        requestParams = new AdList();
        requestParams.ads = new ArrayList();
        requestParams.ads.add("http://");

        adClient = new VastLoader();
        // timeoutMillis is a static field, so the value is shared by every VastLoader instance.
        VastLoader.timeoutMillis = timeout;
        adClient.setListener(callback);

        // the callback fills the ads list while loading
        adClient.loadUrl(url);

        return ads;
    }

    /**
     * Wraps the event and clock in an AdEventForwarder for eventDispatcher; does nothing while no
     * dispatcher is set.
     */
    void notifyListener(final PlaybackClock playbackClock, final AdEvent event) {
        if (eventDispatcher != null) {
            final AdEventListener dispatcher = new AdEventForwarder(this, event, playbackClock);
            eventDispatcher.onEvent(dispatcher);
        }
    }

    /**
     * Drops every pending callback and message on the main-thread handler (a null token matches
     * all) and empties the shared task list, so no task of the previous ad fires later; the
     * argument is not read.
     */
    private void reset(final AdData adData) {
        currentAd = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (scheduledTasks != null) {
            scheduledTasks.clear();
        }

        lastEventTime = 0;
    }

    /**
     * Matches entries by reference on their task; when none matches, remove(null) leaves the list
     * unchanged because every entry added is non-null.
     */
    void removeScheduledTask(final Runnable task) {
        DelayedRunnable foundEntry = null;

        for (final DelayedRunnable entry : scheduledTasks) {
            if (entry.task == task) {
                foundEntry = entry;
                break;
            }
        }

        scheduledTasks.remove(foundEntry);
    }

    /**
     * Schedules the five tracking tasks of an ad from its configured duration in seconds. A zero
     * or negative duration only logs an error and schedules nothing, leaving earlier tasks in
     * place. For 20 seconds the delays are 0, 5000, 10000, 15000 and 20000 ms, using integer
     * division on milliseconds.
     */
    public void startTracking(final PlaybackClock adPlayback) {
        currentAd = adPlayback;
        final AdData aData = currentAd.getConfig();
        final int duration = aData.duration * 1000;
        if (duration <= 0) {
            SdkLogger.log(LogLevel.ERRORS, "OblenoCSAPI", "Ad duration should not be zero or negative!");
        } else {
            SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoCSAPI", "aData.getDurationMiliseconds()=" + adPlayback.getTimestamp());

            final AdImpressionTask adImpressionTask = new AdImpressionTask(this, this, aData, adPlayback);
            final AdVideoFirstQuartileTask adVideoFirstQuartileTask = new AdVideoFirstQuartileTask(this, this, aData,
                    adPlayback);
            final AdVideoMidpointTask adVideoMidpointTask = new AdVideoMidpointTask(this, this, aData, adPlayback);
            final AdVideoThirdQuartileTask adVideoThirdQuartileTask = new AdVideoThirdQuartileTask(this, this, aData,
                    adPlayback);
            final AdVideoCompleteTask adVideoCompleteTask = new AdVideoCompleteTask(this, this, aData, adPlayback);

            // Clear the tasks of the previous ad
            reset(null);

            // Now start playback of this ad
            startTime = System.currentTimeMillis();

            // Each tracking event runs at its point of the ad duration
            final DelayedRunnable adImpressionDelayedRunnable = new DelayedRunnable(adImpressionTask, 0);
            final DelayedRunnable adVideoFirstQuartileDelayedRunnable = new DelayedRunnable(adVideoFirstQuartileTask,
                    duration / 4);
            final DelayedRunnable adVideoMidpointDelayedRunnable = new DelayedRunnable(adVideoMidpointTask,
                    duration / 2);
            final DelayedRunnable adVideoThirdQuartileDelayedRunnable = new DelayedRunnable(adVideoThirdQuartileTask,
                    (3 * duration) / 4);
            final DelayedRunnable adVideoCompleteDelayedRunnable = new DelayedRunnable(adVideoCompleteTask, duration);

            // The list entries let each task find and remove its own entry through
            // removeScheduledTask when it runs.
            scheduledTasks.add(adImpressionDelayedRunnable);
            scheduledTasks.add(adVideoFirstQuartileDelayedRunnable);
            scheduledTasks.add(adVideoMidpointDelayedRunnable);
            scheduledTasks.add(adVideoThirdQuartileDelayedRunnable);
            scheduledTasks.add(adVideoCompleteDelayedRunnable);

            // Post each task with its delay on the main thread handler
            handler.postDelayed(adImpressionDelayedRunnable.task, adImpressionDelayedRunnable.delayMillis);
            handler.postDelayed(adVideoFirstQuartileDelayedRunnable.task, adVideoFirstQuartileDelayedRunnable.delayMillis);
            handler.postDelayed(adVideoMidpointDelayedRunnable.task, adVideoMidpointDelayedRunnable.delayMillis);
            handler.postDelayed(adVideoThirdQuartileDelayedRunnable.task, adVideoThirdQuartileDelayedRunnable.delayMillis);
            handler.postDelayed(adVideoCompleteDelayedRunnable.task, adVideoCompleteDelayedRunnable.delayMillis);
        }
    }

    /**
     * Requests an ad on a new daemon thread that runs an {@link AdRequestTask}.
     */
    @Override
    public synchronized void requestAd(final AdRequest adRequestObject, final DataListener listener) {
        // The result reaches the caller only through the listener kept by the task.
        final AdRequestTask requestTask = new AdRequestTask(this, adRequestObject, listener);

        // Each call starts a new thread and overwrites requestThread without stopping an earlier
        // one; as a daemon it does not keep the JVM alive.
        requestThread = new Thread(new RefreshTask(requestTask));
        requestThread.setDaemon(true);
        requestThread.setName("RequestWizz");
        requestThread.start();
    }

    /**
     * Maps an event name to TrackingManager calls for the ad. Names match exactly and
     * case-sensitively, an unknown name does nothing, and any known name needs the ad's
     * TrackingManager to be non-null. "AdImpression" fires both a creative view and an impression,
     * and "AdClickTracking" fires a click-through and a custom click.
     */
    public void trackEvent(AdData adData, final String eventName) {
        Logger.info("TRACK EVENT eventName=" + eventName);
        final TrackingManager trackingManager = adData.getTracking();
        if (eventName.equals("AdImpression")) {
            final TrackingEvent creativeViewTrackingEvent = new TrackingEvent("AdImpression");
            trackingManager.trackCreativeView(creativeViewTrackingEvent);

            final TrackingEvent impressionTrackingEvent = new TrackingEvent("AdImpression");
            trackingManager.trackImpression(impressionTrackingEvent);
        }

        if (eventName.equals("AdClickTracking")) {
            final TrackingEvent clickThroughEvent = new TrackingEvent("AdClickTracking", new AdStateInfo(0, true, 0));
            trackingManager.trackClickThrough(clickThroughEvent);

            final TrackingEvent customClickEvent = new TrackingEvent("AdCustomClick", new AdStateInfo(0, true, 0));
            trackingManager.trackCustomClick(customClickEvent);
        }

        if (eventName.equals("AdVideoStart")) {
            final TrackingEvent videoStartEvent = new TrackingEvent("AdVideoStart");
            trackingManager.trackVideoStart(videoStartEvent);

        }
        if (eventName.equals("AdVideoFirstQuartile")) {
            final TrackingEvent firstQuartileEvent = new TrackingEvent("AdVideoFirstQuartile");
            trackingManager.trackFirstQuartile(firstQuartileEvent);
        }
        if (eventName.equals("AdVideoMidpoint")) {
            final TrackingEvent midPointEvent = new TrackingEvent("AdVideoMidpoint");
            trackingManager.trackMidpoint(midPointEvent);
        }
        if (eventName.equals("AdVideoThirdQuartile")) {
            final TrackingEvent thirdQuartileEvent = new TrackingEvent("AdVideoThirdQuartile");
            trackingManager.trackThirdQuartile(thirdQuartileEvent);
        }

        if (eventName.equals("AdVideoComplete")) {
            final TrackingEvent completedEvent = new TrackingEvent("AdVideoComplete");
            trackingManager.trackVideoComplete(completedEvent);
        }

        if (eventName.equals("AdReport")) {
            final TrackingEvent fiveSecondsEvent = new TrackingEvent("AdReport");
            trackingManager.trackFiveSeconds(fiveSecondsEvent);
        }

        if (eventName.equals("AdCustomClick")) {
            final TrackingEvent customClickEvent = new TrackingEvent("AdCustomClick");
            trackingManager.trackCustomClick(customClickEvent);
        }

    }
}
