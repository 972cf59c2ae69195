package com.sdk.settings;

import android.app.Application;
import android.os.Build;

import com.sdk.log.SdkLogger;
import com.obleno.ads.AdData;
import com.obleno.ads.AdRequester;
import com.obleno.ads.request.AdRequestController;
import com.sdk.settings.companion.CompanionSettings;
import com.sdk.settings.companion.CompanionView;
import com.obleno.tracking.SdkTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton created by init; the static methods act on that instance.
 */
public final class AdSdk extends SdkTracker {

    private static AdSdk instance;

    /**
     * Core 5, maximum 11 threads; extra threads start only once the 16-slot queue is full, and
     * further tasks are rejected by the default policy.
     */
    public static final Executor maxPriorityExecutor = new ThreadPoolExecutor(5, 11, 10000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(16), new PriorityThreadFactory(10, "MaxPriority"));
    /**
     * Like maxPriorityExecutor but at priority 5, with a 64-slot queue and a 50 s idle timeout for
     * extra threads.
     */
    public static final Executor sonarExecutor = new ThreadPoolExecutor(5, 11, 50000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(64), new PriorityThreadFactory(5, "Sonar"));

    private AdSdk() {

    }

    /**
     *
     * @param context Application context.
     * @param config Current SDK configuration.
     */
    protected AdSdk(Application context, SdkConfig config) {
        super(context, config);
    }

    public static AdRequester obtainListenerId2() {
        // Throws NullPointerException when called before init.
        return instance.callback;
    }

    /**
     * <p>Takes the original URL and returns the decorated URL</p>
     *
     * @param url original URL
     * @return the decorated URL, or null if the SDK is not initialized
     */
    public static String getUrl(String url) {
        // Before init this logs a developer error and returns null instead of failing.
        if (instance == null) {
            SdkLogger.log(LogLevel.DEVELOPER_ERRORS, "AcmeKit", "AcmeKit not initialized, call AcmeKit.init() first.");
            return null;
        } else {
            return instance.decorateURL(url);
        }
    }

    /**
     *
     * <p>Adds the given event to the metrics.</p>
     *
     * @param event Event to add.
     */
    public static void submitEvent(CompanionSettings event) {
        if (instance == null) {
            SdkLogger.log(LogLevel.DEVELOPER_ERRORS, "AcmeKit", "AcmeKit not initialized, call AcmeKit.init() first.");
        } else {
            instance.metrics.setSettings(event);
        }
    }

    /**
     *
     * <p>Starts tracking the given ad.</p>
     *
     * @param ad Ad data object.
     */
    public static void track(AdData ad) {
        if (instance == null) {
            SdkLogger.log(LogLevel.DEVELOPER_ERRORS, "AcmeKit", "AcmeKit not initialized, call AcmeKit.init() first.");
        } else {
            // The event is built even when no controller is set; tracking starts only when one is
            // present.
            PlaybackClock playbackClock = instance.buildEvent(ad);
            if (instance.callback != null) {
                ((AdRequestController)instance.callback).startTracking(playbackClock);
            }
        }
    }

    // Only the first listener set after initialization is kept.
    public static final void setLocationListener(com.sdk.settings.LocationListener listener) {
        // Ignored before init, and ignored once a listener is set, so the first listener stays.
        if (instance != null && instance.locationListener == null) {
            instance.locationListener = listener;
        }
    }

    /**
     * @param context       The application.
     * @param clientName    Name of the client application; URL-encoded, a default is used when null or empty.
     * @param appId         Application id; "unknown" is used when null.
     * @param statusUrl     Status endpoint.
     * @param config        A class that allows adjusting certain internal parameters of the SDK.
     * @return whether the SDK has been successfully initialized
     *
     */
    public static synchronized boolean init(Application context, String clientName, String appId, Endpoint statusUrl, SdkConfig config) {
        // Synchronized so two callers cannot both see instance as null and create two SDKs.
        if (context == null) {
            SdkLogger.log(LogLevel.DEVELOPER_ERRORS, "AcmeKit", "null context, initialization failed");
            return false;
        } else if (instance != null) {
            SdkLogger.log(LogLevel.DEVELOPER_ERRORS, "AcmeKit", "Already initialized.");
            return true;
        } else {
            String adredirect = "SDK_3.2.9";
            if (clientName != null && clientName.length() > 0) {
                try {
                    // On encoding failure the default client name is kept.
                    adredirect = URLEncoder.encode(clientName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

            }

            // Fields are set on the instance before start runs.
            instance = new AdSdk(context, config);
            instance.state.source = adredirect;
            instance.state.playerId = appId == null ? "unknown" : appId;
            instance.endpoint = statusUrl;
            instance.start();
            // The controller is created only after start, so callback is null while start runs.
            instance.callback = new AdRequestController(context.getApplicationContext());

            return true;
        }
    }

    /**
     *
     * <p>Purpose of the method is add companion view.</p>
     *
     * @param view AdView object.
     * @return whether the submit has been successfully accepted.
     */
    protected static boolean submitView(AdView view) {
        if (instance == null) {
            SdkLogger.log(LogLevel.DEVELOPER_ERRORS, "AcmeKit", "AcmeKit not initialized, call AcmeKit.init() first.");
            return false;
        } else {
            // The cast needs the view to be a CompanionView; a plain AdView throws
            // ClassCastException.
            return instance.metrics.registerView((CompanionView) view);
        }
    }

    /**
     * <p>Indicate if the client SDK is ready for tracking</p>
     *
     * @return whether the client SDK is ready for tracking
     */
    public static boolean startSonTracking() {
        // Throws NullPointerException before init. Once ready, the trackingEnabled flag is
        // returned; until then isReady decides.
        return instance.ready ? instance.trackingEnabled : instance.isReady();
    }

    /**
     * <p>Return SDK Version</p>
     *
     * @return String sdkVersion
     */
    public static String getVersion() {
        // Example: on API 30 this returns "3.2.9:android30".
        return "3.2.9:android" + Build.VERSION.SDK_INT;
    }

    /**
     * <p>Return the endpoint configured in init method</p>
     *
     * @return the configured endpoint, or null if the SDK is not initialized
     */
    public static Endpoint getEndpoint() {
        return instance != null ? instance.endpoint : null;
    }

    /**
     * <p>Return whether SDK should skip location information</p>
     *
     * @return whether SDK should skip location info
     */
    public static boolean shouldSkipLocation() {
        // Throws NullPointerException before init.
        return instance.state.locationDisabled;
    }

    /**
     * <p>Return location string</p>
     *
     * @return location string
     */
    public static String updateLocation() {
        // Throws NullPointerException before init.
        return (String)instance.state.listenerId.get();
    }
}
