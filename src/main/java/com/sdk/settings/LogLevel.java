package com.sdk.settings;

/**
 * Categories checked by SdkLogger; only DEVELOPER_ERRORS is currently printed.
 */
public enum LogLevel {
    /**
     * Indicates that developers have incorrectly used the API and that they should fix all the displayed messages.
     */
    DEVELOPER_ERRORS,

    /**
     * Informational messages about the runtime state of the SDK that are useful for developers.
     **/
    INFORMATIONAL,

    /**
     * Indicates error messages that the application should handle.
     **/
    ERRORS,

    /**
     * Logs information about the SDKs Networking, this is useful for debugging networking related problems.
     **/
    NETWORK_REQUESTS
}
