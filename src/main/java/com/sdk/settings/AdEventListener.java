package com.sdk.settings;

/**
 * An ad event handed to an EventListener.
 */
public interface AdEventListener {
}
