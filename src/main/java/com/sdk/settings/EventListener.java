/*
 * Callback interface whose onEvent receives an AdEventListener value.
 */
package com.sdk.settings;

public interface EventListener {

    void onEvent(AdEventListener event);
}
