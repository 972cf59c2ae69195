package com.sdk.settings;

/**
 * Outcome of a settings fetch.
 */
public interface SettingsCallback {
    void onSuccess();

    void onError(Exception ex);
}
