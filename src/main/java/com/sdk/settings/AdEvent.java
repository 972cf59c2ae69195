package com.sdk.settings;

/**
 * Ad lifecycle events, from break start through quartiles to completion and user taps.
 */
public enum AdEvent {
    /**
     * Indicates that an ad has been paused.
     */
    PAUSED,

    /**
     * Indicates that an ad has been resumed.
     */
    RESUMED,

    /**
     * Indicates that an ad has been started.
     */
    STARTED,

    /**
     * Indicates that an ad has been impressed.
     */
    IMPRESSION,

    /**
     * Indicates that an ad has been clicked.
     */
    CLICKED,

    /**
     * Indicates that an ad has been completed.
     */
    COMPLETED,

    /**
     * Indicates that the First quartile reached.
     */
    FIRST_QUARTILE,

    /**
     * Indicates that the Mid point reached.
     */
    MIDPOINT,

    /**
     * Indicates that the Third quartile reached.
     */
    THIRD_QUARTILE,

    /**
     * Indicates that an ad has been tapped.
     */
    TAPPED,

    /**
     * Indicate if companion is loaded to a companion view
     */
    LOADED,

    /**
     * Indicates that an ad break has started.
     */
    AD_BREAK_STARTED,

    /**
     * Indicates that an ad break has finished.
     */
    AD_BREAK_ENDED;

}
