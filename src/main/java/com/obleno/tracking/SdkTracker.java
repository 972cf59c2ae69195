/*
 * Drives an ad-tracking session. start loads cached settings and fetches fresh ones, then
 * InitCallback calls initTracking, which configures the companion ad manager and starts sonar on
 * the main thread. Location is the newest last-known fix across enabled providers, refreshed by a
 * timer when sonar tracking is on and on demand during URL decoration. decorateURL appends
 * version, key, timestamp, player, listener, location, companion and sonar parameters to a ping
 * URL. configManager stays null until start runs, so methods that read it need start first.
 */
package com.obleno.tracking;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.sdk.log.SdkLogger;
import com.sdk.settings.AdSdk;
import com.sdk.settings.EmptyHolder;
import com.sdk.settings.Endpoint;
import com.sdk.settings.EventListener;
import com.sdk.settings.LocationListener;
import com.sdk.settings.LogLevel;
import com.sdk.settings.PlaybackClock;
import com.sdk.settings.SdkConfig;
import com.sdk.settings.SdkSettings;
import com.obleno.ads.AdData;
import com.obleno.ads.AdRequester;
import com.sdk.settings.ad.CompanionAd;
import com.sdk.settings.ad.manager.AdBreakManager;
import com.sdk.settings.ad.manager.CompanionAdManager;
import com.sdk.sonar.SonarManager;
import com.sdk.sonar.SonarSettings;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

/*
 * Class performing actual pinging logic.
 */
public class SdkTracker extends SdkConstants {

    /**
     * Application context, used for permission checks, system services, sonar start and device
     * lookups.
     */
    Context context;
    private Application application;

    /*
     * Classes for storing app settings and state
     */
    protected TrackerState state;
    /**
     * Assigned in start; null before, so code that reads settings must run after start.
     */
    protected SdkSettings configManager;           //settings singleton
    protected EmptyHolder emptyHolder = null;
    /**
     * When non-null, EventForwarder posts every ad start and break end to it on the main thread.
     */
    protected EventListener adListener = null;

    protected Endpoint endpoint = null;
    protected AdRequester callback;
    protected LocationListener locationListener;
    protected CompanionAd eventBuilder;
    protected CompanionAdManager metrics;
    protected AdBreakManager dispatcher;

    /*
     * Location reporting
     */
    protected boolean locationPending;
    protected boolean locationResolved;
    /**
     * Copied from config.retries; in the code shown it only appears in the initTracking log line.
     */
    protected int gpsAccuracy;
    /**
     * A negative value makes shouldSkipLocation true, so decorateURL then adds no coordinates.
     */
    protected int gpsUpdateInterval;

    /*
     * Local variables
     */
    protected String lastUrl;                 //last url sent
    protected URL baseUrl;
    protected String sessionId;               //session identifier
    protected Timer timer;
    protected Timer locationTimer;
    protected int pingInterval;               //interval between session pings
    protected long lastPingTime;              //time when ping was reported last time
    /**
     * True turns sonar off whatever the server settings say (see isSonDisabled).
     */
    protected boolean sonDisabled;            //disables sonar

    protected boolean ready = false;
    protected boolean trackingEnabled = true;

    /**
     * A null store argument gives CookieManager its default in-memory store, and every cookie is
     * accepted.
     */
    CookieManager cookieManager =new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    InputStream responseStream = null;

  /**
   * Leaves context, state and managers null; start and the URL methods cannot run on an instance
   * built this way.
   */
  protected SdkTracker(){

    }
    protected SdkTracker(Application application, SdkConfig config) {
        super();
        this.application = application;
        this.context = application.getApplicationContext();                          //save context for future use
        this.state = new TrackerState();
        // Stays LOC_NOI until updateLocation records a missing permission (LOC_NOE) or a fix
        // (LOC_OK).
        this.state.locationStatus = "LOC_NOI";                        //location initially NOT available
        this.locationPending = false;                                            //location not pending
        this.lastUrl = null;                                                     //no last url sent yet
        this.baseUrl = null;                                                     //no base URL yet
        this.sessionId = null;
        this.timer = null;
        this.lastPingTime = 0;
        this.locationResolved = false;
        // A null config falls back to a default SdkConfig, so the fields below always get values.
        if (config == null) {
            config = new SdkConfig();
        }
        this.gpsUpdateInterval = config.timeoutMillis;
        this.gpsAccuracy = config.retries;
        this.pingInterval = config.batchSize;
        this.sonDisabled = config.verbose;
        this.eventBuilder = new CompanionAd();
        this.metrics = new CompanionAdManager();
        this.dispatcher = new AdBreakManager();
        // Every ad break started through dispatcher is relayed by this forwarder to metrics and,
        // if set, to adListener.
        this.dispatcher.addListener(new EventForwarder(this));
    }

    private void obtainListenerId2() {
        // On the main thread the lookups go to the max-priority executor so they don't block the
        // UI; on any other thread they run inline with the same result.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                AdSdk.maxPriorityExecutor.execute(new ListenerIdTask(this));
            } catch (Exception e) {
                // If the executor rejects the task, listenerId keeps its previous value (initially
                // empty) and only a log line is written.
                SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoSDK", "obtainListenerId() exception=" + e.toString());
            }
        } else {
            this.state.listenerId.set(DeviceInfo.getListenerId(this.context));
            this.state.locationDisabled = !DeviceInfo.isLocationEnabled(this.context);
        }
    }

    final void startSonTracking() {
        if (this.isSonDisabled()) {
            SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoSDK", "son is disabled");
        } else {
            // requireNonNull makes a missing SonarManager instance fail here with
            // NullPointerException.
            SonarSettings settings = new SonarSettings(Objects.requireNonNull(SonarManager.getInstance()));
            settings.trackingEnabled = this.configManager.isSonarPredictionEnabled();
            // Collection is on only for a positive dynamic upload interval; 0 or below keeps it
            // off.
            settings.collectionEnabled = this.configManager.getSonarDynamicUploadInterval() > 0;
            settings.uploadEnabled = this.configManager.isSonarTrackingEnabled();
            SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoSDK", "son is enabled, pred is " + settings.trackingEnabled + ", dyn is " + settings.collectionEnabled + ", track is " + settings.uploadEnabled);
            SonarManager.getInstance().start(context, this.dispatcher, settings);
            // Location polling only runs when uploads are enabled: first tick after 100 ms, then
            // every getSonarTrackingInterval ms on the Timer's own thread. A non-positive interval
            // makes scheduleAtFixedRate throw IllegalArgumentException.
            if (settings.uploadEnabled) {
                this.locationTimer = new Timer();
                this.locationTimer.scheduleAtFixedRate(new LocationTimerTask(this), 100L, this.configManager.getSonarTrackingInterval());
            }
        }
    }

    final void initTracking() {
        SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoSDK", "Init called: gpsAccuracy=" + this.gpsAccuracy + ", gpsUpdateInterval=" + this.gpsUpdateInterval + ", pingInterval=" + this.pingInterval + ", metricsURL=" + this.configManager.getMetricsUrl());
        // Reached from InitCallback on either fetch outcome, so these values may come from the
        // cached preferences.
        this.metrics.setCompanionTimeout(this.configManager.getTimeoutCompanionRequest());
        this.metrics.setRefreshInterval(this.configManager.getFallbackRefreshInterval());
        // Sonar must start on the main looper; from other threads the start is posted through
        // InitTask.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.startSonTracking();
        } else {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new InitTask(this));
        }
    }

    private boolean isSonDisabled() {
        // Either the local flag or the server setting alone is enough to disable sonar.
        return this.sonDisabled || !this.configManager.isSonarEnabled();
    }

    private boolean shouldSkipLocation() {
        return this.gpsUpdateInterval < 0 || !this.configManager.isGeolocationEnabled();
    }

    /**
     * Runs on the location Timer thread and inside decorateURL, writing state fields without
     * locking.
     */
    final void updateLocation() {
        // Returns without touching locationStatus or the coordinates.
        if (!this.configManager.isGeolocationEnabled()) {
            return;
        }

        // Fine or coarse permission is enough; with neither, status becomes LOC_NOE and the
        // coordinates keep their old values.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoSDK", "Permissions missing location");
            this.state.locationStatus = "LOC_NOE";
            return;
        }

        Location result = null;

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Passing true lists only enabled providers.
            List<String> matchingProviders = locationManager.getProviders(true);
            Iterator<String> iterator = matchingProviders.iterator();

            /* keep the newest last known location among the enabled providers */
            while (iterator.hasNext()) {
                String provider = iterator.next();
                Location l = locationManager.getLastKnownLocation(provider);
                // The first non-null fix is taken, and a later one replaces it only if both
                // timestamps are positive and it is newer. Example: times 0 then 500 keep the
                // first fix, because 0 is not positive.
                if (l != null && (result == null || (l.getTime() > 0 && result.getTime() > 0 && (l.getTime() > result.getTime())))) {
                    result = l;
                }
            }

            // No fix from any provider leaves status and coordinates unchanged.
            if (result == null) {
                return;
            }
        } catch (SecurityException e) {
            SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoSDK", "Exception getting location: " + e.toString());
            return;
        } catch (IllegalArgumentException e) {
            SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoSDK", "Exception getting location: " + e.toString());
            return;
        } catch (Exception e) {
            // Any other failure is logged and likewise leaves state untouched.
            SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoSDK", "Exception getting location: " + e.toString());
            return;
        }

        SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoSDK", "Location updatedTo to: " + result.toString());
        state.locationStatus = "LOC_OK";
        this.state.longitude = result.getLongitude();
        this.state.latitude = result.getLatitude();
        // The listener runs on the caller's thread, either the location Timer thread or the
        // decorateURL caller.
        if (this.locationListener != null) {
            this.locationListener.onLocation(result);
        }
    }


    /*
     * Returns the current timestamp in seconds, XORed with a fixed value and Base64 encoded
     * */
    protected static String getBase64XORTimestamp() {
        // Whole seconds since the epoch, so the result changes at most once per second.
        long timestamp = System.currentTimeMillis() / 1000;
        long code = timestamp ^ 0xce598f0dL;
        String encoded = null;
        try {
            // The XORed value becomes a decimal string, then UTF-8 bytes, then Base64 with flag 0
            // (DEFAULT), which ends the output with a newline.
            encoded = Base64.encodeToString(Long.toString(code).getBytes("UTF-8"), 0);
        } catch (UnsupportedEncodingException e) {
            SdkLogger.log(LogLevel.ERRORS, "getBase64XORTimestamp", "error: " + e);
        }
        // Null if UTF-8 encoding failed.
        return encoded;
    }

    protected PlaybackClock buildEvent(AdData response) {
        CompanionAd ad = CompanionAd.fromConfig(response);
        // The click URL comes from the companion manager's ad tag, not from the response.
        ad.setClickUrl(this.metrics.getAdTag());
        // dispatcher's registered listener is the EventForwarder added in the constructor.
        this.dispatcher.startAdBreak(ad);
        // CompanionAd is a PlaybackClock, so the caller gets the same object that started the
        // break.
        return ad;
    }

    /*
     * Returns the given url decorated with the tracking parameters.
     */
    protected final String decorateURL(String url) {
        /*append ? if the url has no query yet*/
        if (!url.contains("?")) {
            url += "?";
        }
        /*append & if the url already has parameters*/
        if (!url.endsWith("?")) {
            url += "&";
        }
        // Every parameter ends with '&'; the last one is trimmed after this block.
        try {
            url += "aw_0_1st.version=" + URLEncoder.encode(AdSdk.getVersion(), "UTF-8") + "&";
            url += "version=" + URLEncoder.encode(AdSdk.getVersion(), "UTF-8") + "&";
            /*Already XOR - skey*/
            url += "skey=" + URLEncoder.encode(AdSdk.getBase64XORTimestamp(), "UTF-8") + "&";
            /*Timestamp*/
            url += "ts=" + URLEncoder.encode("" + System.currentTimeMillis() / 1000, "UTF-8") + "&";
            // URLEncoder.encode throws NullPointerException on a null string, so playerId must be
            // set before decorating.
            url += "playerId=" + URLEncoder.encode(this.state.playerId, "UTF-8") + "&";

            /* listener id */
            if (this.state.listenerId != null && !TextUtils.isEmpty(this.state.listenerId.get())) {
                // Added only when the listener id is non-empty, for instance after ListenerIdTask
                // has finished.
                url += "aw_0_awz.listenerid=" + URLEncoder.encode(this.state.listenerId.get(), "UTF-8") + "&";
            }

            /*Coordonate*/
            if (!this.shouldSkipLocation()) {
                // Refreshes location synchronously so the coordinates below are current.
                this.updateLocation();
                // Zero in either coordinate counts as unknown, so both are left out; a fix exactly
                // on the equator or the prime meridian is skipped too.
                if (state.latitude != 0d && state.longitude != 0d) {
                    url += "lat=" + URLEncoder.encode(String.valueOf(state.latitude), "UTF-8") + "&";
                    url += "lon=" + URLEncoder.encode(String.valueOf(state.longitude), "UTF-8") + "&";
                } else {
                    SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoSDK", "GPS location unknown, skipping parameters");
                }
            }

            if (this.metrics.isReady() ) {
                url += "companionAds=" + URLEncoder.encode("true", "UTF-8") + "&";
            }

            // Second half of suppstatus: SON_NOI when sonar is off, SON_NOA when sonar returns
            // null, SON_OK when it returns a decorated URL.
            String pingResult = "SON_NOI";
            /*sonar status*/
            if (!this.isSonDisabled()) {
                pingResult = "SON_NOA";
                // Sonar gets the URL built so far, so suppstatus is appended after its output.
                String urlAfterSonar = SonarManager.getInstance().decorate(url);
                if (urlAfterSonar != null) {
                    pingResult = "SON_OK";
                    url = urlAfterSonar;
                }
            }

            /*suppstatus*/
            url += "suppstatus=" + URLEncoder.encode(this.state.locationStatus, "UTF-8") + "-" + URLEncoder.encode(pingResult, "UTF-8") + "&";
        } catch (UnsupportedEncodingException e3) {
            // The Java platform guarantees UTF-8 support, so this branch is treated as
            // unreachable.
            throw new AssertionError("UTF-8 not supported");
        }
        // Example: "...suppstatus=LOC_OK-SON_OK&" becomes "...suppstatus=LOC_OK-SON_OK".
        if (url.charAt(url.length() - 1) == '&') { //remove last & sign
            url = url.substring(0, url.length() - 1);
        }
        if (!this.isSonDisabled()) {
            if (this.configManager.isSonarTrainEnabled()) {
                // Reports the final, trimmed URL back to sonar.
                SonarManager.getInstance().report(url);
            }
        }
        SdkLogger.log(LogLevel.INFORMATIONAL, "OblenoSDK", "decorateURL: " + url);
        return url;
    }

    /*
     * Loads the settings and starts tracking once they are available.
     */
    protected final void start() {
        // Session init and the listener-id lookup come first so they are under way before any
        // ping.
        SessionState.init(application);
        obtainListenerId2();

        // Cached settings load first, so configManager has values even if the fetch fails.
        SdkSettings.getInstance().loadFromPreferences(this.context);
        this.configManager = SdkSettings.getInstance();
        // The settings file name is state.source plus ".xml" (a null source gives "null.xml").
        // InitCallback goes on to initTracking on either outcome.
        this.configManager.fetchSettings(this.context, this.state.source + ".xml", new InitCallback(this));
    }

    protected boolean isReady() {
        // Readiness comes from SessionState, not from the ready field.
        return SessionState.getInstance().isReady();
    }
}
