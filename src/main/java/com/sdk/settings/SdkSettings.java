/*
 * Holds the SDK settings as strings in one in-memory map, used by every typed getter.
 * loadFromPreferences fills the map from values saved by earlier fetches. fetchSettings downloads
 * the XML on AdSdk.maxPriorityExecutor, then writes each setting to both the map and the
 * preferences. A getter falls back to its default when the key is missing, empty or unparsable.
 * Calling loadFromPreferences first lets earlier fetched values apply before a new fetch ends.
 */
package com.sdk.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SDK settings, fetched from the settings file on the endpoint's host: an XML document with one
 * child element per setting, such as &lt;timeoutCompanionRequest&gt;1200&lt;/timeoutCompanionRequest&gt;.
 * Fetched values are kept in SharedPreferences; a setting never fetched has its default.
 */
public class SdkSettings {
    private static final String PREFERENCES = "OblenoSettings";
    private static SdkSettings instance;
    /**
     * The fetch writes this map on the executor thread while getters may read it on other threads,
     * which a ConcurrentHashMap allows without locks.
     */
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static synchronized SdkSettings getInstance() {
        if (instance == null) {
            instance = new SdkSettings();
        }
        return instance;
    }

    public void loadFromPreferences(Context context) {
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(PREFERENCES, 0).getAll().entrySet()) {
            // String.valueOf also turns non-string preference values into text, so a stored int 5
            // reads as "5".
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * Fetches the file on an executor thread and reports to the callback there.
     */
    public void fetchSettings(Context context, String fileName, SettingsCallback callback) {
        Endpoint endpoint = AdSdk.getEndpoint();
        // With no endpoint the URL is null, so new URL throws in fetch and the callback gets
        // onError.
        String url = endpoint == null ? null : endpoint.getScheme() + "://" + endpoint.url + "/" + fileName;
        AdSdk.maxPriorityExecutor.execute(() -> fetch(context, url, callback));
    }

    private void fetch(Context context, String url, SettingsCallback callback) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Thrown so that a non-200 status reaches onError without touching the map or
                    // the preferences.
                    throw new IOException("settings " + url + ": HTTP " + connection.getResponseCode());
                }
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(connection.getInputStream()).getDocumentElement();
                SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, 0).edit();
                // Only direct child elements count; whitespace text between them is skipped. Keys
                // missing from the new file keep their old values.
                for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        values.put(node.getNodeName(), node.getTextContent().trim());
                        editor.putString(node.getNodeName(), node.getTextContent().trim());
                    }
                }
                editor.apply();
            } finally {
                // Runs on the error path too, so a failed parse still releases the connection.
                connection.disconnect();
            }
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        // Sits outside the try, so an exception thrown by onSuccess is not reported again through
        // onError.
        callback.onSuccess();
    }

    private String get(String name, String defaultValue) {
        String value = values.get(name);
        // An empty string counts as unset, so an empty element in the file restores the default.
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    private int getInt(String name, int defaultValue) {
        try {
            // "1500" gives 1500, while "abc" or "1.5" throws and gives the default.
            return Integer.parseInt(get(name, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private boolean isOn(String name) {
        // Only "true", in any case, turns a setting on; any other text is false.
        return Boolean.parseBoolean(get(name, "false"));
    }

    public String getMetricsUrl() {
        return get("metricsUrl", "");
    }

    /** Milliseconds a companion page may take to load. */
    public int getTimeoutCompanionRequest() {
        return getInt("timeoutCompanionRequest", 1200);
    }

    /** Milliseconds between refreshes of contextual companions. */
    public int getFallbackRefreshInterval() {
        return getInt("fallbackRefreshInterval", 30000);
    }

    public boolean isSonarEnabled() {
        return isOn("sonarEnabled");
    }

    public boolean isSonarPredictionEnabled() {
        return isOn("sonarPredictionEnabled");
    }

    public boolean isSonarTrackingEnabled() {
        return isOn("sonarTrackingEnabled");
    }

    public boolean isSonarTrainEnabled() {
        return isOn("sonarTrainEnabled");
    }

    public boolean isGeolocationEnabled() {
        return isOn("geolocationEnabled");
    }

    public int getSonarDynamicUploadInterval() {
        return getInt("sonarDynamicUploadInterval", 0);
    }

    /** Milliseconds between location updates while sonar tracking is on. */
    public int getSonarTrackingInterval() {
        return getInt("sonarTrackingInterval", 60000);
    }
}
