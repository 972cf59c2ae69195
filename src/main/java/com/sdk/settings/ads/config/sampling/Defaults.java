package com.sdk.settings.ads.config.sampling;

/**
 * Sampling values read by the tracking macros: the [volume] macro is sampleRate * 100.
 */
public class Defaults {
    public static int sampleRate = 1;
    public static int sampleCounter = 0;
}
